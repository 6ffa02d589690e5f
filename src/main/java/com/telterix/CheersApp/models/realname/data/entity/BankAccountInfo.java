package com.telterix.CheersApp.models.realname.data.entity;

/**
 * Plain data holder; bank is a nested object and may be null.
 */
public class BankAccountInfo {
	public String accountNo;
	public String accountName;
	public BankDetail bank;
	public static class BankDetail{
		public String bankCode;
		public String bankName;
	}
}
