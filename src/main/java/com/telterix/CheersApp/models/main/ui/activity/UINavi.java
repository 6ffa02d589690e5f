/*
 * Builds the app's bottom-tab shell: four tabs, each hosting its own activity, switched through
 * four layout views that call onClick. onCreate looks up those views, loads four slide animations
 * and creates the activity intents. It adds the tabs only after that, because createTabSpec reads
 * the intents, and then starts the update service. onClick resets every icon and label to the
 * unselected look, slides the current view out, switches tab by tag, highlights the chosen button
 * and slides the new view in, picking the direction by comparing view ids. onDestroy clears
 * pending handler messages, closes the notice database and finishes all cached activities.
 */
package com.telterix.CheersApp.models.main.ui.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.SoftActivityCache;
import com.telterix.CheersApp.bases.db.NoticeDao;
import com.telterix.CheersApp.bases.upgrade.service.UpdateService;
import com.telterix.CheersApp.models.credit.ui.activity.UICreditCard;
import com.telterix.CheersApp.models.home.ui.activity.UISubMain;
import com.telterix.CheersApp.models.partner.ui.activity.PartnerAty;
import com.telterix.CheersApp.models.personalcenter.ui.activity.UISubWo;

public class UINavi extends TabActivity implements View.OnClickListener {
    public static String mainTag = "main";
    public static String lookTag = "look";
    /**
     * The look tab is registered and selected under this tag.
     */
    public static String doTag = "do";
    public static String creditTag = "xinyongka";
    public static String mineTag = "wo";
    /**
     * Because it is public and static, it holds the TabHost of the most recently created instance
     * and other classes can reach it without a reference to this activity.
     */
    public static TabHost tabHost;

    static final int activeColor = Color.parseColor("#FF1014");
    static final int inactiveColor = Color.parseColor("#808080");
    private ImageView openImage;//主页
    private ImageView lookImage;//查询
    private ImageView mineImage;//我的
    private ImageView creditImage;//信用卡
    private TextView openText;//主页
    private TextView lookText;//查询
    private TextView mineText;//我的
    private TextView creditText;//信用卡
    private Animation leftInAnim;
    private Animation leftOutAnim;
    private Animation rightInAnim;
    private Animation rightOutAnim;
    private Intent mainIntent;
    private Intent lookIntent;
    private Intent mineIntent;
    private Intent creditIntent;
    /**
     * Starts at the first tab's button id. onClick compares it with the clicked id, both to ignore
     * repeat taps and to choose the animation direction.
     */
    private int currentTabId = R.id.main_open;
    /**
     * Page label passed with every analytics event sent from onClick.
     */
    private String eventPage = "主页";
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The message carries a status string in obj, and only "200" switches the push
                // service state on through APLike.
                case 14195:
                    String result = (String) msg.obj;
                    if ("200".equals(result)) {
                        // 改变推送服务状态
                        APLike.setXMPP(UINavi.this, true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_bottom);
        initViews();
        initAnimations();
        // Intents must exist before initTabs runs, because createTabSpec passes them to
        // setContent.
        initIntents();
        initTabs();
        // 检测是否需要升级
        startService(new Intent(this, UpdateService.class));

    }


    private void initViews() {
        openImage = (ImageView) findViewById(R.id.open_ima);
        lookImage = (ImageView) findViewById(R.id.touzi_ima);
        mineImage = (ImageView) findViewById(R.id.wo_ima);
        openText = (TextView) findViewById(R.id.open_textview);
        lookText = (TextView) findViewById(R.id.touzi_textview);
        mineText = (TextView) findViewById(R.id.wo_textview);
        creditImage = (ImageView) findViewById(R.id.xinyongka_ima);
        creditText = (TextView) findViewById(R.id.xinyongka_textview);
        // Each of these four views routes to onClick, and its view id decides which tab opens.
        findViewById(R.id.main_open).setOnClickListener(this);
        findViewById(R.id.main_touzi).setOnClickListener(this);
        findViewById(R.id.main_xinyongka).setOnClickListener(this);
        findViewById(R.id.main_wo).setOnClickListener(this);
    }


    private void initAnimations() {
        leftInAnim = AnimationUtils.loadAnimation(this, R.anim.left_in);
        leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.left_out);
        rightInAnim = AnimationUtils.loadAnimation(this, R.anim.right_in);
        rightOutAnim = AnimationUtils.loadAnimation(this, R.anim.right_out);
    }


    private void initTabs() {
        // Assigned before any createTabSpec call, which builds every spec through
        // tabHost.newTabSpec.
        tabHost = getTabHost();

        // The main tab is added first, so it is the current tab after setup, which matches the
        // starting value of currentTabId.
        tabHost.addTab(createTabSpec(mainTag, R.string.sub_main_title, R.drawable.sub_main, mainIntent));
        tabHost.addTab(createTabSpec(doTag, R.string.sub_look, R.drawable.sub_look, lookIntent));
        tabHost.addTab(createTabSpec(creditTag, R.string.sub_xinyongka, R.drawable.sub_look, creditIntent));
        tabHost.addTab(createTabSpec(mineTag, R.string.sub_mine, R.drawable.wo, mineIntent));
    }


    private void initIntents() {
        mainIntent = new Intent(this, UISubMain.class);
        lookIntent = new Intent(this, PartnerAty.class);
        creditIntent = new Intent(this, UICreditCard.class);
        mineIntent = new Intent(this, UISubWo.class);
    }


    private TabHost.TabSpec createTabSpec(String tag, int labelId, int imageId, Intent intent) {
        return tabHost.newTabSpec(tag).setIndicator(getString(labelId),
                getResources().getDrawable(imageId)).setContent(intent);
    }

    @Override
    public void onClick(View v) {
        // Tapping the button of the current tab does nothing, so no animation or analytics event
        // fires.
        if (currentTabId != v.getId()) {
            // All four buttons return to their unselected icon and grey label before the chosen
            // one is highlighted below.
            openImage.setImageResource(R.drawable.sub_main);
            lookImage.setImageResource(R.drawable.sub_look);
            creditImage.setImageResource(R.drawable.sub_xinyongka);
            mineImage.setImageResource(R.drawable.wo);
            openText.setTextColor(inactiveColor);
            lookText.setTextColor(inactiveColor);
            creditText.setTextColor(inactiveColor);
            mineText.setTextColor(inactiveColor);
            // Direction comes from comparing generated resource ids, so it follows their numeric
            // order. For example, a clicked id larger than currentTabId plays the left-out
            // animation, then the left-in animation.
            boolean toLeft = currentTabId < v.getId();
            if (toLeft) {
                // This must run before the switch, while getCurrentView still returns the outgoing
                // tab's view.
                tabHost.getCurrentView().startAnimation(leftOutAnim);
            } else {
                tabHost.getCurrentView().startAnimation(rightOutAnim);
            }
            switch (v.getId()) {
                case R.id.main_open:
                    tabHost.setCurrentTabByTag(mainTag);
                    openImage.setImageResource(R.drawable.sub_main_slected);
                    openText.setTextColor(activeColor);
                    break;
                case R.id.main_touzi:
                    // Analytics events are sent for every tab except the main one, all under the
                    // eventPage label.
                    TCAgent.onEvent(UINavi.this, eventPage, "点击查询");
                    tabHost.setCurrentTabByTag(doTag);
                    lookImage.setImageResource(R.drawable.sub_look_slected);
                    lookText.setTextColor(activeColor);
                    break;
                case R.id.main_xinyongka:
                    TCAgent.onEvent(UINavi.this, eventPage, "点击信用卡");
                    tabHost.setCurrentTabByTag(creditTag);
                    creditImage.setImageResource(R.drawable.sub_xinyongka_selected);
                    creditText.setTextColor(activeColor);
                    break;
                case R.id.main_wo:
                    TCAgent.onEvent(UINavi.this, eventPage, "点击我的");
                    tabHost.setCurrentTabByTag(mineTag);
                    mineImage.setImageResource(R.drawable.wo_slected);
                    mineText.setTextColor(activeColor);
                    break;
                default:
                    break;
            }
            if (toLeft) {
                // After the switch, getCurrentView returns the incoming tab's view, so the
                // in-animation for the same direction plays on it.
                tabHost.getCurrentView().startAnimation(leftInAnim);
            } else {
                tabHost.getCurrentView().startAnimation(rightInAnim);
            }
            // Updated last, so the comparison above used the previous tab.
            currentTabId = v.getId();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("test", "destroy");
        // Pending messages are removed before the handler is set to null, so none is delivered
        // after destruction.
        handler.removeMessages(14195);
        handler.removeMessages(14196);
        handler = null;
        // 关闭数据库
        new NoticeDao(this).close();
        // Runs last, after the database close, and passes the finishing of every activity in the
        // shared cache to that cache.
        SoftActivityCache.getInstance().finishAllAndExit();
    }
}
