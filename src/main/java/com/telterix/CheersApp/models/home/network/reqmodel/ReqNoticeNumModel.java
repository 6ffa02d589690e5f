/*
 * Request model carrying only a login key, read and written through one getter and setter.
 */
package com.telterix.CheersApp.models.home.network.reqmodel;

public class ReqNoticeNumModel {

	private String loginKey;

	public String getLoginKey() {
		return loginKey;
	}

	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}
	
}
