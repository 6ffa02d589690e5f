/*
 * Serializable entry with content text, a count kept as a string and a URL; toString prints them
 * under backlog labels.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

import java.io.Serializable;

public class MainGNInfo implements Serializable{

	public String content;
	public String count;
	public String url;
	
	@Override
	public String toString() {
		return "MainGNInfo [backlogContent=" + content + ", backlogCount="
				+ count + ", backlogUrl=" + url + "]";
	}
	
	
	
}
