/*
 * Write-only request body: callers fill the login key, OS type, push id and sign through setters,
 * and it has no getters.
 */
package com.telterix.CheersApp.models.messageservice.network.reqmodel;

/**
 * 上传推送注册ID的请求
 */
public class ReqMessageModel {

	private String loginKey;
	private String osType;
	private String pushId;
	private String sign;

	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
