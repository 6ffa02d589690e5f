/*
 * Counts carried in a notice-number response: waiting items, a total and notices, each kept as a
 * string with a getter and setter.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

public class RespNoticeNumContentModel {

	/**
	 * Counts are strings, so a caller must parse them before any arithmetic; nothing here checks
	 * for null or non-numeric text.
	 */
	private String waitTransactThingCount;
	private String totalCount;
	private String noticeCount;

	public String getWaitTransactThingCount() {
		return waitTransactThingCount;
	}

	public void setWaitTransactThingCount(String waitTransactThingCount) {
		this.waitTransactThingCount = waitTransactThingCount;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(String noticeCount) {
		this.noticeCount = noticeCount;
	}

}
