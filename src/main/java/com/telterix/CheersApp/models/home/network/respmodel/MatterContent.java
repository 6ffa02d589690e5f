package com.telterix.CheersApp.models.home.network.respmodel;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, and the MainGNInfo elements in items are serializable too.
 */
public class MatterContent implements Serializable {
	public String title;
	public String summary;

	public List<MainGNInfo> items;
}
