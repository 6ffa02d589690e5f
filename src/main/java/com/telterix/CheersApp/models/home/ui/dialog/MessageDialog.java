/*
 * Shows a full-screen message menu with two entries, personal notices and pending matters. Each
 * entry has a badge that is shown only when the matching count held by UISubMain.instance is above
 * zero. Tapping an entry starts the matching list screen and then closes the dialog, while tapping
 * the content area just closes it. Each of these closes goes through dismiss, which also closes
 * the NoticeDao created in the constructor.
 */
package com.telterix.CheersApp.models.home.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.db.NoticeDao;
import com.telterix.CheersApp.models.home.network.respmodel.MainGNInfo;
import com.telterix.CheersApp.models.home.network.respmodel.MatterInfo;
import com.telterix.CheersApp.models.home.ui.activity.UIMatterList;
import com.telterix.CheersApp.models.home.ui.activity.UINotificationList;
import com.telterix.CheersApp.models.home.ui.activity.UISubMain;

import java.util.List;

public class MessageDialog extends AlertDialog implements View.OnClickListener {
        private Context context;
        private View personalNoticeView,matterNoticeView;
        private List<MainGNInfo> groupInfos;
        private NoticeDao dialogHelper;
        private Handler handler;
        /**
         * The group list is stored as given and is only read later, when the matters entry is
         * tapped.
         */
        public MessageDialog(Context context, List<MainGNInfo> groupInfos, Handler handler) {
            super(context);
            this.dialogHelper = new NoticeDao(context);
            this.context=context;
            this.groupInfos=groupInfos;
            this.handler=handler;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.message_dialog);
            // MATCH_PARENT in both directions makes the dialog window fill the screen.
            int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setLayout(mWidth, mHeight);
            // A tap on the content view only closes the dialog; see onClick.
            findViewById(R.id.msg_dialog_content).setOnClickListener(this);
            findViewById(R.id.rl_personal_msg).setOnClickListener(this);
            findViewById(R.id.rl_matter_msg).setOnClickListener(this);
            personalNoticeView = findViewById(R.id.personal_notice);
            matterNoticeView = findViewById(R.id.matter_notice);
            personalNoticeView.setOnClickListener(this);
            matterNoticeView.setOnClickListener(this);
            // If UISubMain has no live instance or no count content, both badges keep whatever
            // visibility the layout gives them. A badge shows only when its count string is
            // non-empty and parses above zero: "3" shows it, while "0" or "" hides it. A string
            // that is not an integer makes parseInt throw NumberFormatException.
            if(UISubMain.instance!=null&&UISubMain.instance.noticeNum!=null&&UISubMain.instance.noticeNum.getContent()!=null) {
                if (!TextUtils.isEmpty(UISubMain.instance.noticeNum.getContent().getWaitTransactThingCount())
                        && Integer.parseInt(UISubMain.instance.noticeNum.getContent().getWaitTransactThingCount()) > 0) {
                    matterNoticeView.setVisibility(View.VISIBLE);
                } else {
                    matterNoticeView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(UISubMain.instance.noticeNum.getContent().getNoticeCount())
                        && Integer.parseInt(UISubMain.instance.noticeNum.getContent().getNoticeCount()) > 0) {
                    personalNoticeView.setVisibility(View.VISIBLE);
                } else {
                    personalNoticeView.setVisibility(View.GONE);
                }
            }
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.msg_dialog_content:
                    dismiss();
                    break;
                case R.id.rl_personal_msg:
                    // The notification list is started with no extras; only the matters branch
                    // passes data.
                    Intent mIntent = new Intent(this.context, UINotificationList.class);
                    this.context.startActivity(mIntent);
                    dismiss();
                    break;
                case R.id.rl_matter_msg:
                    Intent mMIntent = new Intent(this.context, UIMatterList.class);
                    // The group list is wrapped in a MatterInfo and sent under the key "gnInfos",
                    // so the receiving screen gets it under that key.
                    MatterInfo matterInfo = new MatterInfo();
                    matterInfo.setItems(this.groupInfos);
                    mMIntent.putExtra("gnInfos",matterInfo);
                    this.context.startActivity(mMIntent);
                    dismiss();
                    break;
            }
        }
        @Override
        public void dismiss() {
            // The dialog is closed first, then the NoticeDao. Every branch of onClick ends here,
            // so each tap that closes the dialog also closes the DAO.
            super.dismiss();
            dialogHelper.close();
        }
}
