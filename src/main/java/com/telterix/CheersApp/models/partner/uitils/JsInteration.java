/*
 * Bridge that exposes textJs to WebView JavaScript, and each call runs share() on
 * HowEnlighteningAty.instance.
 */
package com.telterix.CheersApp.models.partner.uitils;

import android.webkit.JavascriptInterface;

import com.telterix.CheersApp.models.partner.ui.activity.HowEnlighteningAty;

public class JsInteration {

	@JavascriptInterface
	public  void textJs(){
		HowEnlighteningAty.instance.share();
	}
	
}
