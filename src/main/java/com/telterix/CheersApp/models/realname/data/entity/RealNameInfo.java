/*
 * Mutable holder for real-name details. Phone, idNo, bankCardNo, address and email can only be
 * set, while name and mobile can also be read back.
 */
package com.telterix.CheersApp.models.realname.data.entity;

public class RealNameInfo {
	
	private String name;
	private String phone;
	private String idNo;
	private String bankCardNo;
	private String address;
	private String mobile;
	private String email;
	
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	 * Reads the same field as getIdNumber, so a value set through setMobile is also returned as
	 * the ID number.
	 */
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * BankCardVerifier stores the scanned ID number in mobile.
	 */
	public String getIdNumber() {
		return mobile;
	}
	public void setEmail(String email) {
		this.email = email;
	}

}
