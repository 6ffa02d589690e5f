/*
 * Response wrapping a code, a message, an isAllowed string and a RealNameAndJoinStatus data
 * object, each reached through a getter and setter pair.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

public class RealNameAndJoinResult {
	private String code;
	private RealNameAndJoinStatus data;
	/**
	 * A string, not a boolean, so callers compare its text.
	 */
	private String isAllowed;
	private String msg;
	
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getIsAllowed() {
		return isAllowed;
	}
	public void setIsAllowed(String isAllowed) {
		this.isAllowed = isAllowed;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public RealNameAndJoinStatus getData() {
		return data;
	}
	public void setData(RealNameAndJoinStatus data) {
		this.data = data;
	}
	
	
}
