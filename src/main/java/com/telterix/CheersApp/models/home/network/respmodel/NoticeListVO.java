/*
 * One notice row: an id, an optional order id, title, time, a read flag, type and level strings,
 * plus a boxType flag.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

public class NoticeListVO {

	public int id;
	
	public Integer orderId;
	
	public String title;
	
	public String time;
	
	public String isRead;
	
	public String type;
	
	public String level;
	
	/**
	 * Holds whether this row's checkbox is ticked; NoticeListAdapter reads and writes it.
	 */
	public boolean boxType;

	@Override
	public String toString() {
		return "NoticeListVO [_id=" + id + ", orderid="
				+ orderId + ", titile=" + title + ", time="
				+ time + ", isread=" + isRead + ", type=" + type + ", level="
				+ level + ", boxType=" + boxType + "]";
	}
	
	
	
}
