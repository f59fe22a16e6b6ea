/*
 * Plain holder of one player's id, name, avatar address, score and level. The setters store what
 * they get without checks, so the strings stay null and the numbers 0 until set, whether filled
 * from stored preferences or from a server answer.
 */
package com.rentatra.chinesechecker.model;

/**
 * The player's account: the signed-in name and avatar, and the score kept across games.
 */
public class MyAccount {
	private String user_id;
	private String username;
	private String photo_url;
	private int score;
	private int level;

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPhoto_url() {
		return photo_url;
	}
	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
}
