/*
 * Response with a code, a message and a list of NoticeListVO notices.
 */
package com.telterix.CheersApp.models.home.network.respmodel;

import java.util.List;

public class NoticeListResult {

	public String code;
	public String message;

	public List<NoticeListVO> list;
}
