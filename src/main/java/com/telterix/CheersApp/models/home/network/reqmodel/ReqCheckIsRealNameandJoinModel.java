/*
 * Request model carrying two strings, a login key and a sign, each read and written through its
 * own getter and setter pair.
 */
package com.telterix.CheersApp.models.home.network.reqmodel;

public class ReqCheckIsRealNameandJoinModel {

	private String loginKey;
	private String sign;

	public String getLoginKey() {
		return loginKey;
	}
	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	
}
