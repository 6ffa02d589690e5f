/*
 * Serializable payload with a rejection reason, a real-name status string and a list of MainGNInfo
 * items.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

import java.io.Serializable;
import java.util.List;

public class MatterContent implements Serializable {
	public String auditRejectReason;
	public String realNameStatus;

	public List<MainGNInfo> items;
}
