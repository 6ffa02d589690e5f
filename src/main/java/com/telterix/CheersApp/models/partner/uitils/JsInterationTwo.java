/*
 * Bridge that exposes textJs to WebView JavaScript, and each call runs shareLink() on the static
 * WhyEnlighteningAty.instance.
 */
package com.telterix.CheersApp.models.partner.uitils;

import android.webkit.JavascriptInterface;

import com.telterix.CheersApp.models.partner.ui.activity.WhyEnlighteningAty;

public class JsInterationTwo {

	@JavascriptInterface
	public  void textJs(){
		WhyEnlighteningAty.instance.shareLink();
	}
}
