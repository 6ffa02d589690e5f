/*
 * Pairs a bank code with its name; toString labels the pair as BigBankVo.
 */
package com.telterix.CheersApp.models.realname.data.entity;

public class BankVo {
	public String bankCode;
	public String bankName;

	@Override
	public String toString() {
		return "BigBankVo [bankCode=" + bankCode + ", bankName=" + bankName + "]";
	}

}
