package com.telterix.CheersApp.models.home.network.respmodel;

import java.io.Serializable;

/**
 * code and message are strings; content holds auditRejectReason, realNameStatus and items.
 */
public class MatterResult implements Serializable {

	public String code;
	public String message;
	public MatterContent content;

}
