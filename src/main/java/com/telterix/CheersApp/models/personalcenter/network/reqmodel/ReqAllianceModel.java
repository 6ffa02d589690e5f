/*
 * Request parameters holding a login key and a signature, with plain accessors that do no
 * checking, so both stay null until set.
 */
package com.telterix.CheersApp.models.personalcenter.network.reqmodel;

public class ReqAllianceModel {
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
