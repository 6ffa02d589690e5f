/*
 * Item with icon, name, description and URL strings, plus a tag list that starts empty rather than
 * null.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

import java.util.ArrayList;
import java.util.List;

public class MainItemInfo {
	public String icon;
	public String name;
	public String desc;
	public String url;
	public List<String> tags = new ArrayList<String>();
	
}
