package com.telterix.CheersApp.models.personalcenter.network.respmodel;

/**
 * Public fields holding the same four values as RespLowerPeopleDataModel, with no accessors.
 */
public class TextBundle {
	public String name;   //名字
	public String phone;   //电话
	public String subCount;
	public String customerCount; //客户数
}
