/*
 * Keeps the app's data in the SQLite database applocker.db: one targets table of action, package
 * and activity strings, and four password tables, one per lock type, with the same (id, no, value)
 * layout. Every public method opens the database through getWritableDatabase, runs one query or
 * write, and closes it, so no connection is held between calls. Target intents can be added,
 * deleted, checked for existence, and read back as TargetIntent objects or as a set of package
 * names. A lock password is a list of Longs written one row per item with its position in no, and
 * read back by lock name.
 */
package galvorix.lockscreenapp.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.model.TargetModel;
import galvorix.lockscreenapp.model.TargetModel.TargetIntent;
import galvorix.lockscreenapp.service.EventListenerService;

import java.util.ArrayList;
import java.util.HashSet;

public class DBManager extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "applocker.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * every table and loses all stored targets and passwords.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = DBManager.class.getSimpleName() + EventListenerService.class.getSimpleName();

	public interface Tables {
		String TARGETS = "targets";
		String PIN_PASSWORD = "pinPassword";
		String SAFE_PASSWORD = "safePassword";
		String DOOR_PASSWORD = "doorPassword";
		String BOMB_PASSWORD = "bombPassword";
	}

	public interface TargetColumns {
		String ID = "id";
		String ACTION = "action";
		String ACTIVITY = "activity";
		String PACKAGE = "package";
	}

	public interface PasswordColumns {
		String ID = "id";
		String INDEX = "no";
		String VALUE = "value";
	}

	public DBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("CREATE TABLE " + Tables.TARGETS +
				" (" + TargetColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				TargetColumns.ACTION + " TEXT," +
				TargetColumns.PACKAGE + " TEXT," +
				TargetColumns.ACTIVITY + " TEXT" +
				")");

		// In each password table, no holds an item's position in the password and value holds the
		// item; see writeLockTypeParams.
		sqLiteDatabase.execSQL("CREATE TABLE " + Tables.PIN_PASSWORD +
				" (" + PasswordColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				PasswordColumns.INDEX + " INTEGER," +
				PasswordColumns.VALUE + " INTEGER" +
				")");

		sqLiteDatabase.execSQL("CREATE TABLE " + Tables.DOOR_PASSWORD +
				" (" + PasswordColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				PasswordColumns.INDEX + " INTEGER," +
				PasswordColumns.VALUE + " INTEGER" +
				")");

		sqLiteDatabase.execSQL("CREATE TABLE " + Tables.SAFE_PASSWORD +
				" (" + PasswordColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				PasswordColumns.INDEX + " INTEGER," +
				PasswordColumns.VALUE + " INTEGER" +
				")");

		sqLiteDatabase.execSQL("CREATE TABLE " + Tables.BOMB_PASSWORD +
				" (" + PasswordColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				PasswordColumns.INDEX + " INTEGER," +
				PasswordColumns.VALUE + " INTEGER" +
				")");

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade");
		// Nothing is migrated: all five tables are dropped and onCreate rebuilds them empty.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Tables.TARGETS);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Tables.DOOR_PASSWORD);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Tables.BOMB_PASSWORD);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Tables.SAFE_PASSWORD);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Tables.PIN_PASSWORD);
		onCreate(sqLiteDatabase);
	}

	public ArrayList<TargetIntent> getTargetIntents() {
		ArrayList<TargetIntent> res = new ArrayList<TargetModel.TargetIntent>();
		SQLiteDatabase db = getWritableDatabase();
		// Reads every target row without ordering; an empty table gives an empty list.
		Cursor cursor = db.query(Tables.TARGETS, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					TargetIntent item =  new TargetIntent();
					String action =
							cursor.getString(cursor.getColumnIndex(TargetColumns.ACTION));
					String activity =
							cursor.getString(cursor.getColumnIndex(TargetColumns.ACTIVITY));
					String pack =
							cursor.getString(cursor.getColumnIndex(TargetColumns.PACKAGE));
					item.setAction(action);
					item.setActivity(activity);
					item.setPackage(pack);
					res.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} else {
			Log.d(TAG, "Cursor is null");
		}
		cursor.close();
		db.close();
		return res;
	}

	public HashSet<String> getTargetedSet() {
		HashSet<String> res = new HashSet<String>();
		SQLiteDatabase db = getWritableDatabase();
		// Only the package column is kept, so several target rows for the same package collapse
		// into one set entry.
		Cursor cursor = db.query(Tables.TARGETS, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String pack =
							cursor.getString(cursor.getColumnIndex(TargetColumns.PACKAGE));
					res.add(pack);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} else {
			Log.d(TAG, "Cursor is null");
		}
		cursor.close();
		db.close();
		return res;
	}

	public void addTargetIntent(TargetIntent intent) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(TargetColumns.ACTION, intent.getAction());
		cv.put(TargetColumns.ACTIVITY, intent.getActivity());
		cv.put(TargetColumns.PACKAGE, intent.getPackage());
		// No duplicate check is made, so adding the same intent twice stores two identical rows;
		// intentExists can be checked first.
		db.insert(Tables.TARGETS, null, cv);
		db.close();
	}
	
	public void deleteTargetIntent(TargetIntent intent) {
		SQLiteDatabase db = getWritableDatabase();
		String selection = TargetColumns.ACTION + "=? AND " +
				TargetColumns.ACTIVITY + "=? AND " +
				TargetColumns.PACKAGE + "=?" ;
		String[] selectionArgs = new String[3];
		// String.valueOf turns a null field into the text "null", so such an intent matches only
		// rows that store that text, not SQL NULL columns.
		selectionArgs[0] = String.valueOf(intent.getAction());
		selectionArgs[1] = String.valueOf(intent.getActivity());
		selectionArgs[2] = String.valueOf(intent.getPackage());
		
		// Every row equal on all three columns is removed, duplicates included; count is the
		// number of rows removed.
		int count = db.delete(Tables.TARGETS, selection, selectionArgs);
		Log.d(TAG, "" + count + " Targets deleted");
		
		db.close();
	}

	public boolean intentExists(TargetIntent intent) {
		boolean res = false;
		SQLiteDatabase db = getWritableDatabase();
		String selection = TargetColumns.ACTION + "=? AND " +
							TargetColumns.ACTIVITY + "=? AND " +
							TargetColumns.PACKAGE + "=?" ;
		String[] selectionArgs = new String[3];
		selectionArgs[0] = String.valueOf(intent.getAction());
		selectionArgs[1] = String.valueOf(intent.getActivity());
		selectionArgs[2] = String.valueOf(intent.getPackage());
		Cursor cursor = db.query(
				Tables.TARGETS,
				null,
				selection,
				selectionArgs,
				null,
				null,
				null);
		if (cursor != null) {
			// One matching row is enough; the cursor is not read any further.
			if (cursor.moveToFirst()) {
				res =true;
			}
			cursor.close();
		}
		 db.close();
		return res;
	}
	
	public int clearTable(String tableName) {
		Log.d (TAG, "clearTable:" + tableName);
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row of the named table, and the result is the number
		// of rows removed.
		int res = db.delete(tableName,null,null);
		db.close();
		return res;
	}

	public int writeLockTypeParams (ArrayList<Long> password, String lockName) {
		Log.d (TAG, "writeLockTypeParams:" + lockName);
		int count = 0;
		// A null or empty list returns 0 before any table is touched, so the previously stored
		// password stays.
		if (password == null || password.size() == 0) {
			return count;
		}
		SQLiteDatabase db = getWritableDatabase();
		String tableName = null;
		// The lock name picks the table, compared with equals against the Common.LockType
		// constants.
		if (lockName.equals(Common.LockType.BOMB)) {
			Log.d (TAG, "equals:BOMB");
			tableName = Tables.BOMB_PASSWORD;
		} else if (lockName.equals(Common.LockType.DOOR)) {
			Log.d (TAG, "equals:DOOR");
			tableName = Tables.DOOR_PASSWORD;
		} else if (lockName.equals(Common.LockType.SAFE)) {
			Log.d (TAG, "equals:SAFE");
			tableName = Tables.SAFE_PASSWORD;
		} else if (lockName.equals(Common.LockType.PIN)){
			Log.d (TAG, "equals:PIN");
			tableName = Tables.PIN_PASSWORD;
		}
		
		// The old password is wiped first, so the table holds exactly this list; for example, [4,
		// 7] becomes rows (no 0, value 4) and (no 1, value 7), and 2 is returned.
		db.delete(tableName, null, null);
		for (int i = 0; i < password.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put(PasswordColumns.INDEX, i);
			// Each Long is narrowed with intValue before storing, so readLockTypeParams returns
			// the same values only when they are within int range.
			cv.put(PasswordColumns.VALUE, password.get(i).intValue());
			db.insert(tableName, null, cv);
			count++;
		}
		db.close();
		Log.d (TAG, "ParamCount:" + count);
		return count;
	}

	public ArrayList<Long> readLockTypeParams(String lockName) {
		Log.d (TAG, "readLockTypeParams:" + lockName);
		ArrayList<Long> password = new ArrayList<Long>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		// A lock name that matches no constant leaves cursor null, and an empty list is returned.
		if (lockName.equals(Common.LockType.BOMB)) {
			Log.d (TAG, "equals:BOMB");
			cursor = db.query(Tables.BOMB_PASSWORD, null, null, null, null, null, null);
		} else if (lockName.equals(Common.LockType.DOOR)) {
			Log.d (TAG, "equals:DOOR");
			cursor = db.query(Tables.DOOR_PASSWORD, null, null, null, null, null, null);
		} else if (lockName.equals(Common.LockType.SAFE)) {
			Log.d (TAG, "equals:SAFE");
			cursor = db.query(Tables.SAFE_PASSWORD, null, null, null, null, null, null);
		} else if (lockName.equals(Common.LockType.PIN)){
			Log.d (TAG, "equals:PIN");
			cursor = db.query(Tables.PIN_PASSWORD, null, null, null, null, null, null);
		}

		

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int index =
							cursor.getInt(cursor.getColumnIndex(PasswordColumns.INDEX));
					int value = 
							cursor.getInt(cursor.getColumnIndex(PasswordColumns.VALUE));
					// add(index, …) inserts at the stored position, which works while index is
					// never larger than the current list size, that is, when rows arrive in
					// ascending no order starting at 0.
					password.add(index, new Long(value));
				} while (cursor.moveToNext());
			}
			cursor.close();

		} else {
			Log.d(TAG, "Cursor is null");
		}
		db.close();
		Log.d (TAG, "ParamCount:" + password.size());
		return password;
	}

}
