// Stands in for the Umeng share SDK's WeChat callback screen, which WeChat starts after a share;
// WXEntryActivity fills in the callbacks.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
}
