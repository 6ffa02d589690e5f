/*
 * Holds a response code, a message and a list of ProvinceCityVo entries as provinces.
 */
package com.telterix.CheersApp.models.realname.data.entity;

import java.util.List;

public class ProvinceListVo {
	public String responseCode;
	public String showMsg;
	public List<ProvinceCityVo> provinces;
}
