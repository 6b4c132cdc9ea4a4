package com.mc.bean;

/**
 * A sample recruitment row for the recruitment screens: title, time, content and the new/hot
 * marks.
 */
public class RecruitTest {
	private String Title;
	private String PublishTime;
	private String Content;
	/**
	 * These marks are booleans, while News and ListActivity use int flags.
	 */
	private boolean IsNew;
	private boolean IsHot;
	
	public RecruitTest(){
		
	}
	public RecruitTest(String Title,String PublishTime,String Content,boolean IsNew,boolean IsHot){
		this.Title = Title;
		this.PublishTime = PublishTime;
		this.Content = Content;
		this.IsNew = IsNew;
		this.IsHot = IsHot;
	}
}
