/*
 * Holds a response code, a display message and a list of BankVo entries.
 */
package com.telterix.CheersApp.models.realname.data.entity;

import java.util.List;

public class BankListVo {
	public String responseCode;
	public String showMsg;
	public List<BankVo> banks;
}
