/*
 * Writes finished games into combat_record, reads them back as CombatRecord lists, and uploads
 * pending rows. save() selects the rows with flag 0 and starts one thread per row. Each thread
 * calls the remote service, stores the outcome in a shared map, and writes flag 1 on success or 0
 * on failure. mIsExecuting stays true until the map holds as many results as there are pending
 * records, so callers can poll isTaskExecuting. Both readers replace and return the shared
 * mRecords list.
 */
package com.rentatra.chinesechecker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentatra.chinesechecker.model.CombatRecordContract.CombatRecordColumns;
import com.rentatra.chinesechecker.util.CombatResultService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CombatRecordManager {
	private SQLiteDatabase mDb;
	private CombatRecordDbHelper mDbHelper;
	/**
	 * The list most recently built by a reader. It is returned unchanged when a query yields no
	 * cursor, so it is null before the first successful read.
	 */
	List<CombatRecord> mRecords = null;
	/**
	 * Keyed by record id. Worker threads compare its size with mUploadCombatRecords to tell when
	 * every upload has reported.
	 */
	private volatile Map<String,Boolean> mCombatRecordResultMap;
	private volatile List<CombatRecord> mUploadCombatRecords;
	/**
	 * Set by save(). It is cleared either by save() itself, when nothing is pending, or by the
	 * worker whose result completes the map.
	 */
	private volatile boolean mIsExecuting = false;
	public CombatRecordManager(Context context) {
		mDbHelper = new CombatRecordDbHelper(context);
		// Opened once here and kept for the manager's lifetime; on first use, getWritableDatabase
		// runs the helper's onCreate.
		mDb = mDbHelper.getWritableDatabase();
		mUploadCombatRecords = new ArrayList<CombatRecord>();
		mCombatRecordResultMap = new ConcurrentHashMap<String,Boolean>();
	}
	
	/**
	 * Inserts one row with the int arguments going into TEXT columns. Rows inserted with flag 0
	 * become candidates for the next save().
	 */
	public void insert(String userID,String userName,String locale,String gameStartTime,int gameLevel,int gameDuration,int steps,int remainingChess,int raceResult,int flag) {
		ContentValues values = new ContentValues();
		values.put(CombatRecordColumns.COLUMN_USER_ID, userID);
		values.put(CombatRecordColumns.COLUMN_USER_NAME, userName);
		values.put(CombatRecordColumns.COLUMN_LOCALE, locale);
		values.put(CombatRecordColumns.COLUMN_GAME_START_TIME, gameStartTime);
		values.put(CombatRecordColumns.COLUMN_GAME_LEVEL, gameLevel);
		values.put(CombatRecordColumns.COLUMN_GAME_DURATION, gameDuration);
		values.put(CombatRecordColumns.COLUMN_STEPS, steps);
		values.put(CombatRecordColumns.COLUMN_REMAINING_CHESS, remainingChess);
		values.put(CombatRecordColumns.COLUMN_RACE_RESULT, raceResult);
		values.put(CombatRecordColumns.COLUMN_ITEM_UPLOAD_FLAG, flag);
		// The new row id is not kept; ids are read back later from _id.
		mDb.insert(CombatRecordContract.CombatRecordColumns.TABLE_NAME, CombatRecordColumns.COLUMN_USER_NAME, values);
	}
	
	/**
	 * Returns every row, newest first, with gameStartTime sorted as text. Id and score are left
	 * unset on each record.
	 */
	public List<CombatRecord> getLocalCompeteScores() {
		Cursor cursor = mDb.rawQuery("select * from combat_record order by gameStartTime desc",null);
		if (cursor == null) {
			return mRecords;
		}else {
			// A fresh list replaces mRecords, so a list returned by an earlier call does not
			// change when this method runs.
			mRecords = new ArrayList<CombatRecord>();
		}
		while(cursor.moveToNext()) {
			String userID = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_USER_ID));
			String userName = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_USER_NAME));
			String locale = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_LOCALE));
			String gameDate = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_GAME_START_TIME));
			String gameLevel = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_GAME_LEVEL));
			String gameDuration = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_GAME_DURATION));
			String steps = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_STEPS));
			String remainingChess = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_REMAINING_CHESS));
			String racingResult = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_RACE_RESULT));
			CombatRecord combatRecord = new CombatRecord();
			combatRecord.setGameDate(gameDate);
			combatRecord.setUserID(userID);
			combatRecord.setUserName(userName);
			combatRecord.setLocale(locale);
			combatRecord.setGameLevel(gameLevel);
			combatRecord.setGameDuration(gameDuration);
			combatRecord.setSteps(steps);
			combatRecord.setRemainingChess(remainingChess);
			combatRecord.setRaceResult(racingResult);
			
			mRecords.add(combatRecord);
		}
		if (cursor != null) {
			cursor.close();
		}
		return mRecords;
	}
	
	/**
	 * Builds the SQL by concatenating flag and record.getId(), then updates the row whose _id
	 * matches. Any SQL error is printed and swallowed.
	 */
	public void updateCombatRecord(int flag,CombatRecord record) {
		try {
			mDb.execSQL("update combat_record set flag="+flag+" where _id="+record.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike getLocalCompeteScores, this also fills id, so the record can later be passed to
	 * updateCombatRecord.
	 */
	public List<CombatRecord> getCompeteRecordsByFlag(int flag) {
		Cursor cursor = mDb.rawQuery("select * from combat_record where flag = "+flag,null);
		if (cursor == null) {
			return mRecords;
		}else {
			mRecords = new ArrayList<CombatRecord>();
		}
		while(cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex(CombatRecordColumns._ID));
			String userID = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_USER_ID));
			String userName = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_USER_NAME));
			String locale = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_LOCALE));
			String gameDate = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_GAME_START_TIME));
			String gameLevel = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_GAME_LEVEL));
			String gameDuration = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_GAME_DURATION));
			String steps = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_STEPS));
			String remainingChess = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_REMAINING_CHESS));
			String racingResult = cursor.getString(cursor.getColumnIndex(CombatRecordColumns.COLUMN_RACE_RESULT));
			CombatRecord combatRecord = new CombatRecord();
			combatRecord.setId(id);
			combatRecord.setUserID(userID);
			combatRecord.setUserName(userName);
			combatRecord.setLocale(locale);
			combatRecord.setGameDate(gameDate);
			combatRecord.setGameLevel(gameLevel);
			combatRecord.setGameDuration(gameDuration);
			combatRecord.setSteps(steps);
			combatRecord.setRemainingChess(remainingChess);
			combatRecord.setRaceResult(racingResult);
			
			mRecords.add(combatRecord);
			System.out.println("getCompeteRecordsByFlag@@@@@@"+id+"##"+flag);
		}
		if (cursor != null) {
			cursor.close();
		}
		return mRecords;
	}
	
	public boolean isTaskExecuting(){
		return mIsExecuting;
	}
	
	/**
	 * The flag goes true before any worker starts, and the map is cleared before new results
	 * arrive. Example: with two pending rows, two threads start; the second to finish sees map
	 * size 2 equal to list size 2 and clears the flag.
	 */
	public void save(){
		mIsExecuting = true;
		mCombatRecordResultMap.clear();
		mUploadCombatRecords.clear();
		// Rebinds to the list the query returns instead of refilling the cleared list. That same
		// list object is also held in mRecords.
		mUploadCombatRecords = getCompeteRecordsByFlag(0);
		if (mUploadCombatRecords != null) {
			Iterator<CombatRecord> iterator = mUploadCombatRecords.iterator();
			while(iterator.hasNext()){
				save(iterator.next());
			}
		}
		// nothing to upload, so no worker thread will clear the flag
		if (mUploadCombatRecords == null || mUploadCombatRecords.isEmpty()) {
			mIsExecuting = false;
		}
	}
	
	/**
	 * Runs the remote call off the calling thread. Both the result map and the row's flag are
	 * written from that worker thread.
	 */
	private void save(final CombatRecord combatRecord) {
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				boolean result = CombatResultService.getInstance().saveCombatRemote(combatRecord);
				mCombatRecordResultMap.put(combatRecord.getId(), result);
				// A failed upload leaves flag 0, so the row is picked up again on the next save().
				updateCombatRecord(result?1:0, combatRecord);
				// The worker whose result brings the map up to the list's size is the one that
				// clears mIsExecuting.
				if (mCombatRecordResultMap.size() == mUploadCombatRecords.size()) {
					mIsExecuting = false;
				}
			}		
		});
		t.start();
	}
}
