/*
 * Holds a join status and a real-name status, both strings; the getter and setter for the second
 * keep the spelling realNameStauts.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

public class RealNameAndJoinStatus {
	private String joinStatus;
	private String realNameStauts;
	public String getJoinStatus() {
		return joinStatus;
	}
	public void setJoinStatus(String joinStatus) {
		this.joinStatus = joinStatus;
	}
	public String getRealNameStauts() {
		return realNameStauts;
	}
	public void setRealNameStauts(String realNameStauts) {
		this.realNameStauts = realNameStauts;
	}
	
}
