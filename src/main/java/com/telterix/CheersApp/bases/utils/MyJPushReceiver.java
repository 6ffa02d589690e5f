/*
 * A broadcast receiver that acts only on the JPush registration-ID broadcast and uploads a
 * non-empty ID to the server's register endpoint. It fills a request with the login key, OS type
 * and push ID, signs it through SignUtil and posts it via the shared OkHttpUtil with the request
 * dialog hidden. The response is only logged, and both onError and any exception thrown while
 * building or signing the request are ignored.
 */
package com.telterix.CheersApp.bases.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.okhttp.OkHttpUtil;
import com.telterix.CheersApp.bases.okhttp.callback.RequestCallback;
import com.telterix.CheersApp.models.messageservice.network.reqmodel.ReqMessageModel;
import com.telterix.CheersApp.models.messageservice.network.respmodel.RespMessageModel;

import okhttp3.Request;

public class MyJPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals(JPushInterface.ACTION_REGISTRATION_ID)) {
			String registrationID = intent.getExtras().getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.e("fk", "registrationID==" + registrationID);
			try {
				if (!TextUtils.isEmpty(registrationID)) {
					//上传极光注册ID
					ReqMessageModel reqParamModel = new ReqMessageModel();
					reqParamModel.setLoginKey(APLike.getLoginKey());
					reqParamModel.setOsType("Android");
					reqParamModel.setPushId(registrationID);
					// The sign is computed last because SignUtil reads every non-null declared
					// field; a sign field would itself be skipped by the "sign" key check.
					reqParamModel.setSign(SignUtil.getSign(reqParamModel));

					OkHttpUtil.getInstance().setHideRequestDialog(true);
					OkHttpUtil.getInstance().sendRequest("Post", context, reqParamModel,
							AppConfig.frontBaseUrl + "allianceMessage/register", new RequestCallback<RespMessageModel>() {
								@Override
								public void onResponse(Request request, RespMessageModel response) {
									if (response != null) {
										// "0000" counts as success; any other code is logged as a
										// failure, and a null response logs nothing.
										if ("0000".equals(response.getCode())) {
											Log.e("fk", "上传极光注册ID成功");
										} else {
											Log.e("fk", "上传极光注册ID失败success");
										}
									}
								}

								@Override
								public void onError(Request request, String msg) {
								}
							});
				}
			} catch (Exception e) {
			}
		}
	}
}
