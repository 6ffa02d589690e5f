/*
 * Response group holding an update time, response code, display message and item list.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

import java.util.List;

public class MainGroupInfo {
	public String updateTime;
	public String responseCode;
	public String showMsg;
	public List<MainItemInfo> items;
}
