/*
 * Holds one ranking entry: user id, picture path, display and login names, and LoveSort.
 * RankAdapter shows UserTrueName and LoveSort, picks the heart count from LoveSort in steps of 20,
 * and uses the nohead drawable when UserPic is empty.
 */
package com.mc.bean;

public class Rank {
	private int UserID;
	/**
	 * RankAdapter calls length() on this value, so an empty string, not null, stands for no
	 * picture.
	 */
	private String UserPic;
	private String UserTrueName;
	private String UserName;
	private int LoveSort;
	public Rank(){
		
	}
	public Rank(int UserID,String UserPic,String UserTrueName,String UserName,int LoveSort){
		this.UserID = UserID;
		this.UserPic = UserPic;
		this.UserTrueName = UserTrueName;
		this.UserName = UserName;
		this.LoveSort = LoveSort;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public String getUserPic() {
		return UserPic;
	}
	public void setUserPic(String userPic) {
		UserPic = userPic;
	}
	public String getUserTrueName() {
		return UserTrueName;
	}
	public void setUserTrueName(String userTrueName) {
		UserTrueName = userTrueName;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public int getLoveSort() {
		return LoveSort;
	}
	public void setLoveSort(int loveSort) {
		LoveSort = loveSort;
	}
	
	
}
