/*
 * Read-only reply holding a single code string and no message.
 */
package com.telterix.CheersApp.models.messageservice.network.respmodel;

/**
 * 上传推送注册ID的响应，code 为 "0000" 表示成功
 */
public class RespMessageModel {

	private String code;

	public String getCode() {
		return code;
	}
}
