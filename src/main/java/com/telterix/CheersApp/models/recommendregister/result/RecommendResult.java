package com.telterix.CheersApp.models.recommendregister.result;

/**
 * Carries the recommend-link response. UIShar treats responseCode "0" as success and shows url and
 * recommenderNo, and otherwise shows errmsg.
 */
public class RecommendResult {
	public String responseCode;
	public String errmsg;
	public String url;
	public String recommenderNo;

	@Override
	public String toString() {
		return "RealNameTwoResult [responseCode=" + responseCode + ", errmsg="
				+ errmsg + ", url=" + url + ", recommenderNo=" + recommenderNo + "]";
	}

}
