/*
 * Opens and versions the local SQLite database that holds the combat_record table.
 * SQLiteOpenHelper calls onCreate the first time the database is opened, and calls onUpgrade when
 * the stored version is below DATA_BASE_VERSION. The upgrade drops the table and recreates it, so
 * existing rows are lost.
 */
package com.rentatra.chinesechecker.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CombatRecordDbHelper extends SQLiteOpenHelper{
	/**
	 * Raising this number makes onUpgrade run on the next open, which discards every stored
	 * record.
	 */
	private static final int DATA_BASE_VERSION = 1;
	private static final String DATA_BASE_NAME = "combat_record.db";
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * Every column except _id is declared TEXT. Integers inserted by the manager are therefore
	 * stored with text affinity and come back as strings. The last column has no separator after
	 * it, so the parenthesis closes cleanly.
	 */
	private static final String SQL_CREATE_ENTRIES =
		    "CREATE TABLE " + CombatRecordContract.CombatRecordColumns.TABLE_NAME + "(" +
		    		CombatRecordContract.CombatRecordColumns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
		    	CombatRecordContract.CombatRecordColumns.COLUMN_USER_ID + TEXT_TYPE + COMMA_SEP +
		    	CombatRecordContract.CombatRecordColumns.COLUMN_USER_NAME + TEXT_TYPE + COMMA_SEP +
		    	CombatRecordContract.CombatRecordColumns.COLUMN_LOCALE + TEXT_TYPE + COMMA_SEP +
		    	CombatRecordContract.CombatRecordColumns.COLUMN_GAME_LEVEL + TEXT_TYPE + COMMA_SEP +
		    	CombatRecordContract.CombatRecordColumns.COLUMN_GAME_START_TIME + TEXT_TYPE + COMMA_SEP +
		    	CombatRecordContract.CombatRecordColumns.COLUMN_GAME_DURATION + TEXT_TYPE + COMMA_SEP +
		    	CombatRecordContract.CombatRecordColumns.COLUMN_STEPS + TEXT_TYPE + COMMA_SEP +
		    	CombatRecordContract.CombatRecordColumns.COLUMN_REMAINING_CHESS + TEXT_TYPE + COMMA_SEP +
		    	CombatRecordContract.CombatRecordColumns.COLUMN_RACE_RESULT + TEXT_TYPE + COMMA_SEP +
		    	CombatRecordContract.CombatRecordColumns.COLUMN_ITEM_UPLOAD_FLAG + TEXT_TYPE +
		    ")";

		private static final String SQL_DELETE_ENTRIES =
		    "DROP TABLE IF EXISTS " + CombatRecordContract.CombatRecordColumns.TABLE_NAME;
	
	public CombatRecordDbHelper(Context context) {
		// The null cursor factory means the default cursor is used.
		super(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES);
	    // Rebuilds the empty table right after the drop, so the schema always matches
	    // SQL_CREATE_ENTRIES.
	    onCreate(db);
	}

}
