/*
 * Holds a community's id, name, address, introduction and a chosen flag, cleaning server text as
 * it comes in through the full constructor.
 */
package com.mc.bean;

import android.text.Html;

import java.net.URLDecoder;

public class Community {
	private int ID;
	private String CommunityName;
	private String CommunityAddress;
	private String CommunityIntr;
	private boolean isChosen;
	/**
	 * Leaves the strings null, ID 0 and isChosen false until setters are called.
	 */
	public Community(){
		
	}
	/**
	 * URL-decodes the name, address and introduction with the one-argument URLDecoder.decode,
	 * which uses the platform default charset and turns '+' into a space. The introduction is then
	 * parsed as HTML and reduced to its plain text, so entities are decoded too.
	 */
	public Community(int ID,String CommunityName,String CommunityAddress,String CommunityIntr,boolean isChosen){
		this.ID = ID;
		this.CommunityName = URLDecoder.decode(CommunityName);
		this.CommunityAddress = URLDecoder.decode(CommunityAddress);
		this.CommunityIntr = Html.fromHtml(URLDecoder.decode(CommunityIntr)).toString();//带去除html标签
		this.isChosen =isChosen;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getCommunityName() {
		return CommunityName;
	}
	/**
	 * Setters store values as given; unlike the constructor, they do no decoding.
	 */
	public void setCommunityName(String communityName) {
		CommunityName = communityName;
	}
	public String getCommunityAddress() {
		return CommunityAddress;
	}

	public void setCommunityAddress(String communityAddress) {
		CommunityAddress = communityAddress;
	}

	public String getCommunityIntr() {
		return CommunityIntr;
	}
	public void setCommunityIntr(String communityIntr) {
		CommunityIntr = communityIntr;
	}
	public boolean isChosen() {
		return isChosen;
	}
	public void setChosen(boolean isChosen) {
		this.isChosen = isChosen;
	}
	
	
}
