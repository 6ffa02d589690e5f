/*
 * Holds one area's number and name along with a response code and message; toString prints these
 * under a ProvinceVoOrCityVO label.
 */
package com.telterix.CheersApp.models.realname.data.entity;

public class ProvinceCityVo {
	public String responseCode;
	public String showMsg;
	public String areaNo;
	public String areaName;

	@Override
	public String toString() {
		return "ProvinceVoOrCityVO [responseCode=" + responseCode + ", showMsg=" + showMsg + ", areaNo=" + areaNo + ", areaName=" + areaName + ", parentNo=" + "]";
	}

}
