/*
 * Holds four public name strings for one profit-query entry, with no logic.
 */
package com.telterix.CheersApp.models.queryprofit.entity;

public class QueryProfitItem {

	public String shopName;
	public String referrerName;
	public String productName;
	public String teamName;
}
