package com.telterix.CheersApp.models.personalcenter.network.respmodel;

/**
 * Login-style reply as JsonResponseParser.parseLoginResult fills it: name holds responseCode,
 * phone the showMsg text, and on success subCount the loginKey and customerCount the userType.
 */
public class TextBundle {
	public String name;
	public String phone;
	public String subCount;
	public String customerCount;
}
