package com.mc.bean;

/**
 * One home-screen banner. ImgUrl holds the full image address as the caller built it; Key tells
 * the carousel (1) from the tiles (2).
 */
public class Banner {
	private int ID;
	private String Title;
	private String ImgUrl;
	private String Href;
	private int SortId;
	private int Key;
	
	public Banner(){
		
	}
	/**
	 * Key 1 marks a carousel banner and Key 2 a tile.
	 */
	public Banner(int ID,String Title,String ImgUrl,String Href,int SortId,int Key){
		this.ID = ID;
		this.Title = Title;
		this.ImgUrl = ImgUrl;
		this.Href = Href;
		this.SortId = SortId;
		this.Key = Key;
	}
	/**
	 * Only the image URL and the sort order are read back.
	 */
	public String getImageUrl() {
		return ImgUrl;
	}
	public int getSortId() {
		return SortId;
	}
}
