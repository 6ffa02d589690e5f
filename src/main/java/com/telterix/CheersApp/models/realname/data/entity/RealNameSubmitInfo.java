/*
 * Mutable holder for a real-name submission, including photo ids. Only the name field can be read
 * back, through getName or getCardNumber.
 */
package com.telterix.CheersApp.models.realname.data.entity;

public class RealNameSubmitInfo {

	private String name;
	private String phone;
	private String idNo;
	private String bankCardNo;
	private String address;
	private int photoIds[];

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * BankCardVerifier stores the scanned card number in name.
	 */
	public String getCardNumber() {
		// Shares the name field with getName, so setName also changes the card number returned
		// here.
		return name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Stores the caller's array reference, so later changes to that array show up here.
	 */
	public void setPhotoIds(int[] photoIds) {
		this.photoIds = photoIds;
	}

}
