/*
 * Exposes two values through getters only, with no setters, so its fields are filled only by
 * whatever builds it from a reply.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

/**
 * 首页菜单标识数据（menu_flag 消息中 @# 之后的JSON）：是否需要实名，以及菜单地址
 */
public class RespMenuFlagModel {

	private boolean isRealName;
	private String url;

	public boolean isIsRealName() {
		return isRealName;
	}

	public String getUrl() {
		return url;
	}
}
