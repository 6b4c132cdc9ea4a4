package com.mc.bean;

/**
 * One news item. List rows carry the description and int flags; the detail, filled by Gson, adds
 * Content, so the fields keep the JSON key names.
 */
public class News {
	private int ID;
	private String Title;
	private String ImgUrl;
	private String Description;
	private String PublishTime;
	private String Content;
	/**
	 * 1 means set, as the adapters test it.
	 */
	private int IsNew;
	private int IsHot;
	
	/**
	 * Gson fills the detail through this constructor, including Content.
	 */
	public News(){
		
	}
	/**
	 * List form. Content stays null here.
	 */
	public News(int ID,String Title,String ImgUrl,String Description,String PublishTime,int IsNew,int IsHot){
		this.ID = ID;
		this.Title = Title;
		this.ImgUrl = ImgUrl;
		this.Description = Description;
		this.PublishTime = PublishTime;
		this.IsNew = IsNew;
		this.IsHot = IsHot;
	}
	public int getID() {
		return ID;
	}
	public String getTitle() {
		return Title;
	}
	public String getImgUrl() {
		return ImgUrl;
	}
	public String getDescription() {
		return Description;
	}
	public String getPublishTime() {
		return PublishTime;
	}
	public String getContent() {
		return Content;
	}
	public int getIsNew() {
		return IsNew;
	}
	public int getIsHot() {
		return IsHot;
	}
}
