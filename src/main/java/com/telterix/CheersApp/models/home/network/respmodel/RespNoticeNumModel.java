/*
 * Outer response holding a response code, a display message and a RespNoticeNumContentModel with
 * the counts.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

public class RespNoticeNumModel {

	private String responseCode;
	private String showMsg;
	private RespNoticeNumContentModel content;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}

	/**
	 * Content stays null until set, so callers should check it before reading the counts.
	 */
	public RespNoticeNumContentModel getContent() {
		return content;
	}

	public void setContent(RespNoticeNumContentModel content) {
		this.content = content;
	}

}
