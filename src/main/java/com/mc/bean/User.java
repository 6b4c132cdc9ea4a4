/*
 * Holds one user's profile as plain fields, stored exactly as passed: id, names, birthday and
 * phone as text, sex and flag codes as ints, picture path, several int counters and the add time.
 */
package com.mc.bean;

public class User {
	private int ID;
	private String UserName;
	private String TrueName;
	private String Birthday;
	/**
	 * An int code; this class gives no meaning to its values.
	 */
	private int Sex;
	private String Tel;
	private int Integration;
	private String Pic;
	private int LoveSort;
	private int Score;//积分
	private int IsOrganization;//是否为组织用户
	private int IsParty;//是否为党员
	private String AddTime;
	/**
	 * Leaves every number 0 and every string null until setters run.
	 */
	public User(){
		
	}
	/**
	 * Thirteen positional parameters. LoveSort, Score, IsOrganization and IsParty are adjacent
	 * ints, so swapping two of them compiles silently and stores wrong values; keep the order
	 * exactly.
	 */
	public User(int ID,String UserName,String TrueName,String Birthday,int Sex,String Tel,
			int Integration,String Pic,int LoveSort,int Score,int IsOrganization,int IsParty,String AddTime){
		this.ID = ID;
		this.UserName = UserName;
		this.TrueName = TrueName;
		this.Birthday = Birthday;
		this.Sex = Sex;
		this.Tel = Tel;
		this.Integration = Integration;
		this.Pic = Pic;
		this.LoveSort = LoveSort;
		this.Score = Score;
		this.IsOrganization = IsOrganization;
		// Goes through setIsParty, which only assigns the field, so the result is the same as a
		// direct assignment.
		this.setIsParty(IsParty);
		this.AddTime = AddTime;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getBirthday() {
		return Birthday;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public int getSex() {
		return Sex;
	}
	public void setSex(int sex) {
		Sex = sex;
	}
	public String getTel() {
		return Tel;
	}
	public void setTel(String tel) {
		Tel = tel;
	}
	public int getIntegration() {
		return Integration;
	}
	public void setIntegration(int integration) {
		Integration = integration;
	}
	public String getPic() {
		return Pic;
	}
	public void setPic(String pic) {
		Pic = pic;
	}
	public int getLoveSort() {
		return LoveSort;
	}
	public void setLoveSort(int loveSort) {
		LoveSort = loveSort;
	}
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public int getIsOrganization() {
		return IsOrganization;
	}
	public void setIsOrganization(int isOrganization) {
		IsOrganization = isOrganization;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public int getIsParty() {
		return IsParty;
	}
	public void setIsParty(int isParty) {
		IsParty = isParty;
	}
	
}
