/*
 * Serializable wrapper holding a private list of MainGNInfo items, assigned through its one
 * setter.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

import java.io.Serializable;
import java.util.List;

public class MatterInfo implements Serializable {
	private List<MainGNInfo> items;

	public void setItems(List<MainGNInfo> items) {
		this.items = items;
	}

}
