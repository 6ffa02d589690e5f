/*
 * Request parameters made of a login key, a signature, a search name and a page number. The
 * setters store values exactly as given.
 */
package com.telterix.CheersApp.models.personalcenter.network.reqmodel;

public class ReqLowerPeopleModel {
	private String loginKey;
	private String sign;
	private String searchName;
	/**
	 * Starts at 0 until setPageNo is called, and no range is enforced.
	 */
	private int pageNo;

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

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

}
