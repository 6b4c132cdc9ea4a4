/*
 * Holds one interview record: the user's id, picture and names plus VsInfomation, VsFamily,
 * DealCondition, IsAnonym and VsDate. Every value is stored exactly as passed, with no conversion.
 */
package com.mc.bean;

public class Interview {
	private int ID;
	private int UserID;
	private String UserPic;
	
	private String UserTrueName;
	private String UserName;
	
	private String VsInfomation;
	private String VsFamily;
	private String DealCondition;
	/**
	 * Kept as an int rather than a boolean; this class gives its values no meaning, so they depend
	 * on whoever builds the object.
	 */
	private int IsAnonym;
	/**
	 * Stored as the given text; unlike Consultation's AddTime, no separator replacement is done.
	 */
	private String VsDate;
	
	/**
	 * Leaves the ids and IsAnonym 0 and the strings null until setters run.
	 */
	public Interview(){
		
	}
	/**
	 * The first two parameters are ints, followed by five Strings in a row, so swapping two texts
	 * compiles silently; callers must keep this order.
	 */
	public Interview(int ID, int UserID,String UserPic,String UserTrueName,String UserName,String VsInfomation,
			String VsFamily, String DealCondition, int IsAnonym, String VsDate){
		this.ID = ID;
		this.UserID = UserID;
		this.UserPic = UserPic;
		this.UserTrueName = UserTrueName;
		this.UserName = UserName;
		this.VsInfomation = VsInfomation;
		this.VsFamily = VsFamily;
		this.DealCondition = DealCondition;
		this.IsAnonym = IsAnonym;
		this.VsDate = VsDate;

	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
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
	public String getVsInfomation() {
		return VsInfomation;
	}
	public void setVsInfomation(String vsInfomation) {
		VsInfomation = vsInfomation;
	}
	public String getVsFamily() {
		return VsFamily;
	}
	public void setVsFamily(String vsFamily) {
		VsFamily = vsFamily;
	}
	public String getDealCondition() {
		return DealCondition;
	}
	public void setDealCondition(String dealCondition) {
		DealCondition = dealCondition;
	}
	public String getVsDate() {
		return VsDate;
	}
	public void setVsDate(String vsDate) {
		VsDate = vsDate;
	}
	public int getIsAnonym() {
		return IsAnonym;
	}
	public void setIsAnonym(int isAnonym) {
		IsAnonym = isAnonym;
	}

	
}
