/*
 * Response model holding a response code and message, many status, switch and address values kept
 * as strings, and a list of MainGNInfo entries.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

import java.util.ArrayList;

public class MainInfoResult {

	/**
	 * Codes and switches are plain strings, so callers compare text rather than read a number or
	 * boolean.
	 */
	public String responseCode;
	public String showMsg;
	/** 附属机构数量 **/
	public String subCount;
	/** 实名认证状态 **/
	public String realNameStatus;
	/** 推荐人开关 **/
	public String recommenderSwitch;
	/**实名认证失败原因说明**/
	public String audiRejectReason;
	/**菜单地址**/
	public String menuAddress;
	/**菜单更新时间**/
	public String homeUpdateTime;
	/**风险测试开关（boolean）**/
	public String riskSwitch;
	/**开户指南开关（boolean）**/
	public String guideSwitch;
	/**开户指南地址更新时间**/
	public String guideUpdateTime;
	/**开户指南地址**/
	public String guideUrl;
	
	/**
	 * Declared as ArrayList rather than List, so any value assigned here must be an ArrayList or a
	 * subclass of it.
	 */
	public ArrayList<MainGNInfo> list;
	
	@Override
	public String toString() {
		// Prints every field, and the list prints through each MainGNInfo's own toString.
		return "MainInfoResult [responseCode=" + responseCode + ", showMsg="
				+ showMsg + ", subCount=" + subCount + ", realNameStatus="
				+ realNameStatus + ", recommenderSwitch=" + recommenderSwitch
				+ ", audiRejectReason=" + audiRejectReason + ", menuAddress="
				+ menuAddress + ", homeUpdateTime=" + homeUpdateTime
				+ ", riskSwitch=" + riskSwitch + ", guideSwitch="
				+ guideSwitch + ", guideUpdateTime=" + guideUpdateTime
				+ ", guideUrl=" + guideUrl + ", list=" + list + "]";
	}
	
}
