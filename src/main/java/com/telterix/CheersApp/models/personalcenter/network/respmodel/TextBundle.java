package com.telterix.CheersApp.models.personalcenter.network.respmodel;

/**
 * Login-style reply as JsonResponseParser.parseLoginResult fills it: responseCode and showMsg,
 * and on success loginKey and userType.
 */
public class TextBundle {
	public String responseCode;
	public String showMsg;
	public String loginKey;
	public String userType;
}
