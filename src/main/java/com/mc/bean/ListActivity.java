package com.mc.bean;

/**
 * One activity (event) item, not an Android Activity. List rows use either the picture form (count
 * and three picture fields) or the sign-up form (sort order, description, time and int flags);
 * the detail form adds ImgUrl and Content and is filled by Gson, so the fields keep the JSON key
 * names.
 */
public class ListActivity {
	private int ID;
	private String Title;
	private int SortId;
	private String Description;
	private String PublishTime;
	private int IsTop;
	private int IsNew;
	private int IsHot;
	private int IsEnd;
	
	private int PicCount;
	private String Pic1;
	private String Pic2;
	private String Pic3;
	
	private String ImgUrl;
	private String Content;
	
	/**
	 * Gson fills the detail form through this constructor.
	 */
	public ListActivity(){
		
	}
	/**
	 * Picture form. The sign-up fields stay 0 or null.
	 */
	public ListActivity(int ID,String Title,int PicCount,String Pic1,String Pic2,String Pic3){
		this.ID = ID;
		this.Title = Title;
		this.PicCount = PicCount;
		this.Pic1 = Pic1;
		this.Pic2 = Pic2;
		this.Pic3 = Pic3;
	}
	/**
	 * Sign-up form. The flags are ints, and the adapters treat 1 as set.
	 */
	public ListActivity(int ID,String Title,int SortId,String Description,String PublishTime,
			int IsTop,int IsNew,int IsHot,int IsEnd){
		this.ID = ID;
		this.Title = Title;
		this.SortId = SortId;
		this.Description = Description;
		this.PublishTime = PublishTime;
		this.IsTop = IsTop;
		this.IsNew = IsNew;
		this.IsHot = IsHot;
		this.IsEnd = IsEnd;
	}
	public int getID() {
		return ID;
	}
	public String getTitle() {
		return Title;
	}
	public String getDescription() {
		return Description;
	}
	public String getPublishTime() {
		return PublishTime;
	}
	public int getIsNew() {
		return IsNew;
	}
	public int getIsHot() {
		return IsHot;
	}
	public int getIsEnd() {
		return IsEnd;
	}
	public int getPicCount() {
		return PicCount;
	}
	public String getPic1() {
		return Pic1;
	}
	public String getPic2() {
		return Pic2;
	}
	public String getPic3() {
		return Pic3;
	}
	public String getImgUrl() {
		return ImgUrl;
	}
	public String getContent() {
		return Content;
	}
}
