package com.telterix.CheersApp.models.realname.data.entity;

/**
 * Plain data holder; content is a nested object and may be null.
 */
public class BankAccountInfo {
	public String showMsg;
	public String responseCode;
	public BankDetail content;
	public static class BankDetail{
		public String accountAmount;
		public String subCount;
	}
}
