/*
 * Lists pending items for the logged-in user. loadMatters checks the network and shows a progress
 * dialog. A background thread then posts the login key to the agent server's
 * "recommender/waitTransactThing", parses the reply into a MatterResult and hands it to handler.
 * Message 0 carries a result with code "0" and content; message 1 covers any other code, missing
 * content or an exception. On the main thread the handler dismisses the dialog and either fills
 * the list through MainGNAdapter, shows an empty notice or shows a failure toast. Tapping an item
 * opens AddCommercialAty with that item's url plus the login key.
 */
package com.telterix.CheersApp.models.home.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.models.addcommercial.ui.activity.AddCommercialAty;
import com.telterix.CheersApp.models.home.network.respmodel.MainGNInfo;
import com.telterix.CheersApp.models.home.network.respmodel.MatterContent;
import com.telterix.CheersApp.models.home.network.respmodel.MatterResult;
import com.telterix.CheersApp.models.home.ui.adapter.MainGNAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待办事项
 */
public class UIMatterList extends Activity {
	private ListView matterList;
	/**
	 * Items are appended in handleMessage and never cleared. loadMatters runs once from onCreate,
	 * so the list holds a single response.
	 */
	private List<MainGNInfo> matters = new ArrayList<MainGNInfo>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_matter_layout);
		((TextView) findViewById(R.id.h_header_title)).setText("待办事项");
		findViewById(R.id.h_left_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		matterList = (ListView) findViewById(R.id.sub_main_listview);
		
		/**
		 * 单击事件
		 */
		matterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards taps made before any data arrives. position indexes matters directly
				// because the adapter is built over this same list.
				if (matters != null && matters.size() > 0) {
					Intent actionIntent = new Intent(UIMatterList.this,
							AddCommercialAty.class);
					// The key is appended with "&", so each item url is expected to already carry
					// a query string. For example, ".../detail?id=5" becomes
					// ".../detail?id=5&loginKey=<key>".
					actionIntent.putExtra("url", matters.get(position).url + "&loginKey="
									+ APLike.getLoginKey());
					AppConfig.logInfo("onItemClick-----" + matters.get(position).url);
					actionIntent.putExtra("title", "待办事项");
					startActivity(actionIntent);
				}

			}
		});

		loadMatters();
	}

	private void loadMatters() {
		// Without a network it returns before the dialog is shown, so there is nothing to dismiss.
		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		CommonUtils.showProgressDialog(this);
		new Thread() {
			public void run() {
				try {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("loginKey", APLike.getLoginKey());
					String matterStr = HttpUtils
							.postText(
									paramsMap,
									APLike.getLoginKey(), AppConfig.agentBaseUrl
									+ "recommender/waitTransactThing");
					MatterResult result = JsonResponseParser
							.parseMatterResult(matterStr);
					// If the parsed result or its code is null, this dereference throws, and the
					// catch below reports it as failure with message 1.
					if (result.code.equals("0") && result.content != null) {
						CommonUtils
								.sendMessage(handler, 0,
										result);
					} else {
						CommonUtils.sendMessage(handler,1);
					}

				} catch (Exception e) {
					CommonUtils.sendMessage(handler,1);
				}
			}
		}.start();
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed first, so it closes on success and on failure alike.
			CommonUtils.dismissProgressDialog();
			switch (msg.what) {
			case 0:
				MatterResult result = (MatterResult) msg.obj;
				if (result != null) {
					MatterContent matterContent = result.content;
					// content was checked in the background, but items is used without a null
					// check.
					matters.addAll(matterContent.items);
					if (matters.size() > 0) {
						matterList.setVisibility(View.VISIBLE);
						findViewById(R.id.sub_main_list_title).setVisibility(
								View.GONE);
						MainGNAdapter adapter = new MainGNAdapter(UIMatterList.this,
								R.layout.sub_main_gn_item, matters,null);
						matterList.setAdapter(adapter);
					} else {
						matterList.setVisibility(View.GONE);
						findViewById(R.id.sub_main_list_title).setVisibility(
								View.VISIBLE);
						((TextView)findViewById(R.id.sub_main_list_title)).setText("暂无待办事项");
					}
				}
				break;
			case 1:
				Toast.makeText(UIMatterList.this, "查询待办事项失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
}
