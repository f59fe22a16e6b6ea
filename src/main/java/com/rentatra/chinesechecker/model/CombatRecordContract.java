/*
 * Holds the table and column names that the helper's CREATE statement and the manager's inserts,
 * queries and updates share.
 */
package com.rentatra.chinesechecker.model;

import android.provider.BaseColumns;

public final class CombatRecordContract {
	/**
	 * BaseColumns supplies _ID, which the helper declares as the integer primary key.
	 */
	public static class CombatRecordColumns implements BaseColumns {
		public static final String TABLE_NAME = "combat_record";
		public static final String COLUMN_USER_ID = "userId";
	    public static final String COLUMN_LEVEL = "level";
	    public static final String COLUMN_GAME_SCORE = "score";
	    /**
	     * Upload state as the manager uses it: 0 means not yet uploaded and 1 means the remote
	     * save succeeded.
	     */
	    public static final String COLUMN_ITEM_UPLOAD_FLAG = "flag";
	    /**
	     * Same column name as COLUMN_USER_NAME.
	     */
	    public static final String COLUMN_NULLABLE = "userName";
	    public static final String COLUMN_USER_NAME= "userName";
	    public static final String COLUMN_LOCALE= "locale";
	    public static final String COLUMN_GAME_START_TIME= "gameStartTime";
	    public static final String COLUMN_GAME_LEVEL= "gameLevel";
	    public static final String COLUMN_GAME_DURATION= "gameDuration";
	    public static final String COLUMN_STEPS= "steps";
	    public static final String COLUMN_REMAINING_CHESS= "remainingChess";
	    public static final String COLUMN_RACE_RESULT= "raceResult";
	    
	}
}
