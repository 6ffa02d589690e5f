/*
 * Serializable ad entry holding an image URL, a link URL, an action URL, a title, an action type
 * and a list of image URLs.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ADInfo implements Serializable {
	/**
	 * Every string field starts as an empty string rather than null, so a getter returns "" until
	 * the value is set.
	 */
	String imageUrl = "";
	String linkUrl = "";
	String actionUrl = "";		// 新的跳转机制中button的跳转路径
	String desc = "";			// 新的跳转机制中广告页面顶部的标题
	String type = "";			// 新的跳转机制中标识动作的类型
	/**
	 * The list starts empty and has no setter; getImageUrls returns this same list, not a copy.
	 */
	List<String> imageUrls = new ArrayList<String>();
	
	public List<String> getImageUrls() {
		return imageUrls;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	

}
