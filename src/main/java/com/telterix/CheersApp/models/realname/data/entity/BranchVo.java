/*
 * Holds one bank branch entry in five public string fields and prints all of them through
 * toString.
 */
package com.telterix.CheersApp.models.realname.data.entity;

public class BranchVo {
	public String alliedBankCode;
	public String bankBranchName;
	public String bankNo;
	public String sabkCode;
	public String index;

	/**
	 * Prints every field; a null field prints as "null".
	 */
	@Override
	public String toString() {
		// The printed label is BranchesVo, not the class name, so searches of printed output must
		// look for that label.
		return "BranchesVo [alliedBankCode=" + alliedBankCode + ", bankBranchName=" + bankBranchName + ", bankNo=" + bankNo + ", sabkCode=" + sabkCode + ", index=" + index + "]";
	}

}
