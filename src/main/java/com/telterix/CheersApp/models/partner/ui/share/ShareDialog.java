/*
 * Shows a share sheet anchored to the bottom of the screen. The constructor stores the share text,
 * title and target URL, and onCreate lays out the window and wires up the platform buttons. A
 * click passes the chosen SHARE_MEDIA channel to share2, which builds a Umeng ShareAction from the
 * bundled icon and that content. Every click then dismisses the dialog, while the share goes on
 * through the activity and reports back through shareListener as a short toast.
 * setTopLayoutVisible depends on onCreate having run, because only onCreate looks up topLayout.
 */
package com.telterix.CheersApp.models.partner.ui.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareDialog extends AlertDialog implements View.OnClickListener {
    /**
     * The share action, the icon resource and the result toasts all use this activity rather than
     * the dialog's own context.
     */
    private Activity activity;

    private String shareText;
    private String targetUrl;
    private String shareTitle;

    private LinearLayout topLayout;

    public ShareDialog(Activity activity, String shareText, String targetUrl, String shareTitle) {
        super(activity, R.style.my_dialog);
        this.activity = activity;
        this.shareText = shareText;
        this.targetUrl = targetUrl;
        this.shareTitle = shareTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_social_share);
        // Full width and content height, set after setContentView and combined with bottom
        // gravity, make the dialog sit as a strip along the bottom edge of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        ((TextView) findViewById(R.id.txt_share_title)).setText(R.string.share_dialog_title);
        findViewById(R.id.rl_social_share_wechat).setOnClickListener(this);
        findViewById(R.id.rl_social_share_moments).setOnClickListener(this);
        findViewById(R.id.rl_social_share_qq).setOnClickListener(this);
        findViewById(R.id.rl_social_weibo).setOnClickListener(this);
        findViewById(R.id.bt_dialog_cancel).setOnClickListener(this);
        topLayout = (LinearLayout) findViewById(R.id.ll_top_layout);
        // A second cancel target that only dismisses, without going through onClick.
        findViewById(R.id.ll_cancel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each platform row maps to one SHARE_MEDIA constant, and the cancel case dismisses here
        // as well as after the switch.
        switch (v.getId()) {
            //微信
            case R.id.rl_social_share_wechat:
                share2(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.rl_social_share_moments://朋友圈
                share2(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            //微博
            case R.id.rl_social_weibo:
                share2(SHARE_MEDIA.SINA);
                break;
            case R.id.rl_social_share_qq:
                share2(SHARE_MEDIA.QQ);
                break;
            case R.id.bt_dialog_cancel:
                dismiss();
                break;
        }
        // Runs for every click, so the sheet closes right after a share starts instead of waiting
        // for its result.
        dismiss();
    }

    /**
     * topLayout is assigned only in onCreate, so calling this before the dialog is first created
     * throws a NullPointerException.
     */
    public void setTopLayoutVisible(boolean v) {
        if (v) {
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Each callback shows a toast made of the name from getPlatformName followed by a fixed result
     * text. A platform that getPlatformName does not match gives only the result text.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(activity, getPlatformName(platform) + "分享成功啦", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享错误的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, getPlatformName(platform) + "分享失败了", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, getPlatformName(platform) + "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    private void share2(SHARE_MEDIA channel) {

        // The icon is decoded again on every share, and the resulting Bitmap is the image that
        // UMImage carries to the chosen platform.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon);

        UMImage image = new UMImage(activity, bitmap);//资源文件

        // Results for this share go to shareListener, and the text, title and target URL are
        // passed on unchanged from the constructor.
        new ShareAction(activity).setPlatform(channel).setCallback(shareListener)
                .withText(shareText).withTitle(shareTitle).withTargetUrl(targetUrl)
                .withMedia(image).share();
    }

    /**
     * Matches five constants, including QZONE, which no button here starts. Any other value, null
     * included, falls through to the empty string, because an enum constant's equals returns false
     * for null.
     */
    private String getPlatformName(SHARE_MEDIA share_media) {
        String name = "";
        if (SHARE_MEDIA.SINA.equals(share_media)) {
            name = "微博";
        } else if (SHARE_MEDIA.QQ.equals(share_media)) {
            name = "QQ";
        } else if (SHARE_MEDIA.WEIXIN.equals(share_media)) {
            name = "微信";
        } else if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(share_media)) {
            name = "朋友圈";
        } else if (SHARE_MEDIA.QZONE.equals(share_media)) {
            name = "QQ空间";
        }
        return name;
    }

}
