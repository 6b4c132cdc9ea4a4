/*
 * Holds one consultation. It carries the asker's id, picture and names, the community, the
 * question title and text, up to three picture paths, the answer and its time, and the add time.
 * It also holds an isExpand flag, a list of Comment objects and a popup window reference. Both
 * full constructors normalise AddTime by turning every '/' into '-', while setAddTime stores its
 * argument unchanged.
 */
package com.mc.bean;

import com.mc.popupwindow.ListCommentPopupWindow;

import java.util.List;

public class Consultation {
	private int ID;
	private int UserID;
	private String UserPic;
	
	private String UserTrueName;
	private String UserName;
	private String CommunityName;
	
	private String Qtitle;
	private String Ques;
	private String Pic1;
	private String Pic2;
	private String Pic3;
	private String Ans;
	private String AnsTime;
	private String AddTime;
	
	/**
	 * A plain per-item flag with no logic here; it is set by the constructors or setExpand and
	 * returned as is.
	 */
	private boolean isExpand;
	
	/**
	 * Null until setComment is called, because no constructor fills it.
	 */
	private List<Comment> Comment;
	
	/**
	 * Public and never assigned in this class, so it stays null until other code sets it.
	 */
	public ListCommentPopupWindow pwComment;
	
	/**
	 * Leaves every field at its default: numbers 0, strings and the list null, isExpand false.
	 */
	public Consultation(){
		
	}
	/**
	 * Sets only the question, answer and time fields; ID, UserID, UserPic, both names and
	 * CommunityName stay 0 or null.
	 */
	public Consultation(String Qtitle,String Ques,String Pic1,String Pic2,String Pic3,String Ans,String AnsTime,String AddTime,boolean isExpand){
		this.Qtitle = Qtitle;
		this.Ques = Ques;
		this.Pic1 = Pic1;
		this.Pic2 = Pic2;
		this.Pic3 = Pic3;
		this.Ans = Ans;
		this.AnsTime = AnsTime;
		// Every '/' becomes '-', so "a/b/c" is stored as "a-b-c"; AddTime must be non-null here or
		// replace throws.
		this.AddTime = AddTime.replace("/", "-");
		this.isExpand = isExpand;
	}
	public Consultation(int ID,int UserID,String UserPic,String UserTrueName,String UserName,String CommunityName,
			String Qtitle, String Ques, String Pic1, String Pic2, String Pic3, 
			String Ans, String AnsTime,String AddTime,boolean isExpand){
		this.ID = ID;
		this.UserID = UserID;
		this.UserPic = UserPic;
		this.UserTrueName = UserTrueName;
		this.UserName = UserName;
		this.CommunityName = CommunityName;
		this.Qtitle = Qtitle;
		this.Ques = Ques;
		this.Pic1 = Pic1;
		this.Pic2 = Pic2;
		this.Pic3 = Pic3;
		this.Ans = Ans;
		this.AnsTime = AnsTime;
		this.AddTime = AddTime.replace("/", "-");
		this.isExpand = isExpand;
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
	
	public String getCommunityName() {
		return CommunityName;
	}
	
	public void setCommunityName(String communityName) {
		CommunityName = communityName;
	}

	public String getQtitle() {
		return Qtitle;
	}

	public void setQtitle(String qtitle) {
		Qtitle = qtitle;
	}

	public String getQues() {
		return Ques;
	}

	public void setQues(String ques) {
		Ques = ques;
	}

	public String getPic1() {
		return Pic1;
	}

	public void setPic1(String pic1) {
		Pic1 = pic1;
	}

	public String getPic2() {
		return Pic2;
	}

	public void setPic2(String pic2) {
		Pic2 = pic2;
	}

	public String getPic3() {
		return Pic3;
	}

	public void setPic3(String pic3) {
		Pic3 = pic3;
	}

	public String getAns() {
		return Ans;
	}

	public void setAns(String ans) {
		Ans = ans;
	}

	public String getAnsTime() {
		return AnsTime;
	}

	public void setAnsTime(String ansTime) {
		AnsTime = ansTime;
	}

	public String getAddTime() {
		return AddTime;
	}

	/**
	 * Stores the value unchanged, without the '/' to '-' conversion that the constructors apply.
	 */
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	public List<Comment> getComment() {
		return Comment;
	}
	public void setComment(List<Comment> comment) {
		Comment = comment;
	}

	

	
}
