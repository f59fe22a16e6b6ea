/*
 * Mutable holder for one stored game, filled field by field from a combat_record row by
 * CombatRecordManager; every field is a string except score.
 */
package com.rentatra.chinesechecker.model;

public class CombatRecord {
	/**
	 * Row _id as text. Only getCompeteRecordsByFlag sets it, and updateCombatRecord puts it into
	 * its where clause, so records from getLocalCompeteScores keep a null id.
	 */
	private String id;
	private String userID;
	private String userName;
	private String locale;
	/**
	 * Filled from the gameStartTime column.
	 */
	private String gameDate;
	/**
	 * Level, duration, steps, remaining pieces and result are inserted as ints but read back with
	 * getString, so they arrive here as decimal text.
	 */
	private String gameLevel;
	private String gameDuration;
	private String steps;
	private String remainingChess;
	private String raceResult;
	/**
	 * Neither of the manager's row readers sets this, so it stays 0 on the records they build.
	 */
	private int score;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public String getGameDate() {
		return gameDate;
	}
	public void setGameDate(String gameDate) {
		this.gameDate = gameDate;
	}
	public String getGameLevel() {
		return gameLevel;
	}
	public void setGameLevel(String gameLevel) {
		this.gameLevel = gameLevel;
	}
	public String getGameDuration() {
		return gameDuration;
	}
	public void setGameDuration(String gameDuration) {
		this.gameDuration = gameDuration;
	}
	public String getSteps() {
		return steps;
	}
	public void setSteps(String steps) {
		this.steps = steps;
	}
	
	public String getRemainingChess() {
		return remainingChess;
	}
	public void setRemainingChess(String remainingChess) {
		this.remainingChess = remainingChess;
	}
	public String getRaceResult() {
		return raceResult;
	}
	public void setRaceResult(String raceResult) {
		this.raceResult = raceResult;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	
}
