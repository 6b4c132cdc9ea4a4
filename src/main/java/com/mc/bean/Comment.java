/*
 * Holds one comment as plain fields: the writer's login name, display name, picture path and user
 * id, plus the comment's own id and its text. A Consultation carries a list of these.
 */
package com.mc.bean;

public class Comment {
	private String userName;
	private String CommentContent;
	private String UserTrueName;
	private int ID;
	private String UserPic;
	private int UserID;
	
	/**
	 * All six values are required. CommentContent and UserTrueName are adjacent String parameters,
	 * so swapping two of them still compiles and silently mixes up the fields; callers must keep
	 * this exact order.
	 */
	public Comment(String userName,String CommentContent,String UserTrueName,int ID,String UserPic,int UserID){
		this.userName = userName;
		this.CommentContent = CommentContent;
		this.UserTrueName = UserTrueName;
		this.ID = ID;
		this.UserPic = UserPic;
		this.UserID = UserID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}

	public String getUserTrueName() {
		return UserTrueName;
	}

	public void setUserTrueName(String userTrueName) {
		UserTrueName = userTrueName;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getUserPic() {
		return UserPic;
	}

	public void setUserPic(String userPic) {
		UserPic = userPic;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}
}
