/*
 * Runs the real-name verification form. It collects the user's name and ID number, a head bank, a
 * bank province and city, a branch, a card number, a postal province, city and address, and photos
 * of both sides of the ID card, then uploads them. Every network call runs on a plain thread and
 * posts its parsed reply to uiHandler under a numeric code; the handler clears the requesting and
 * sending flags and the progress dialog, then updates views on the main thread. onCreate requests
 * the province list, the bank list and any saved details, and saved values become the header
 * entries of the spinners. Province and city lists come from one organization endpoint, and
 * currentMode, set just before a city load, decides whether the reply feeds the bank or the postal
 * city spinner. Submitting runs validateForm, then a confirmation dialog, then a multipart upload
 * in which photos already on the server go as paths and new ones go as files.
 */
package com.telterix.CheersApp.models.realname.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.response.StringPair;
import com.telterix.CheersApp.bases.utils.BitmapSampler;
import com.telterix.CheersApp.bases.utils.CommonUtils;
import com.telterix.CheersApp.bases.utils.IdCardUtils;
import com.telterix.CheersApp.bases.utils.ImageCompressor;
import com.telterix.CheersApp.bases.utils.JsonResponseParser;
import com.telterix.CheersApp.bases.webUtils.HttpUtils;
import com.telterix.CheersApp.bases.webUtils.UploadTool;
import com.telterix.CheersApp.models.onlineservice.UIWVAProtocol;
import com.telterix.CheersApp.models.realname.data.entity.BankCardResult;
import com.telterix.CheersApp.models.realname.data.entity.BankListVo;
import com.telterix.CheersApp.models.realname.data.entity.BankVo;
import com.telterix.CheersApp.models.realname.data.entity.BranchListVo;
import com.telterix.CheersApp.models.realname.data.entity.BranchVo;
import com.telterix.CheersApp.models.realname.data.entity.ProvinceCityVo;
import com.telterix.CheersApp.models.realname.data.entity.ProvinceListVo;
import com.telterix.CheersApp.models.realname.data.entity.RealNameInfo;
import com.telterix.CheersApp.models.realname.data.entity.RealNameSubmitInfo;
import com.telterix.CheersApp.models.realname.ui.branch.BranchAdapter;
import com.telterix.CheersApp.models.realname.ui.photo.PhotoChooseDialog;
import com.telterix.CheersApp.models.realname.verify.BankCardVerifier;
import com.telterix.CheersApp.models.realname.verify.RealNameStateUtils;
import com.dalbelia.smartvision_in.ScanInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实名认证页面
 */
public class NewUIRealNameAU extends Activity implements View.OnClickListener {

    /**
     * One busy flag shared by loadOrganizations, queryBranchBank and submitRealName. Each sets it
     * before starting its thread and returns silently while it is set. uiHandler clears it on any
     * message, so a reply to one request also unblocks the others.
     */
    private boolean requesting = false;

    private Spinner bankSpinner;
    private Spinner provinceSpinner;
    private Spinner bankProvinceSpinner;
    private Spinner bankCitySpinner;
    private Spinner citySpinner;
    private String headBankName;
    private String provinceName;
    private String cityName;
    private EditText nameInput;
    private EditText idNumberInput;
    private EditText cardNumberInput;
    private EditText addressInput;
    private EditText branchBankEdit;
    private TextView accountNameView;

    /**
     * Codes start empty rather than null, so validateForm's TextUtils.isEmpty checks treat an
     * unpicked field as absent. bankCode, provinceCode and cityCode describe where the bank
     * account was opened.
     */
    private String bankCode = "";
    private String provinceCode = "";
    private String cityCode = "";
    /**
     * Postal region, kept apart from the bank region above. The courier province and city spinners
     * write these fields, and validateForm requires both codes.
     */
    private String provinceAddrCode = "";
    private String provinceAddrName = "";
    private String cityAddrName = "";
    private String cityAddrCode = "";
    /**
     * Prepended to the typed address on submit. The postal province listener sets it to the
     * province name and the postal city listener to province plus city, so province P, city C and
     * typed text T are sent as P + C + T.
     */
    private String addressPrefix = "";
    private String pendingBankName = "";
    private String openBankName = "";
    /**
     * Stays null until a row of the branch list is clicked, which is the only place it is set, so
     * validateForm rejects a branch name that was only typed.
     */
    private String branchBankNo;
    private String alliedBankCode = "";
    private String sabkCode = "";
    private String branchBankName = "";
    /**
     * Filled from server replies and indexed by spinner position minus one, because every spinner
     * shows a header at position 0. cityList holds the bank cities and postCityList the postal
     * ones.
     */
    private List<BankVo> bankList;
    private List<ProvinceCityVo> provinceList;
    private List<ProvinceCityVo> cityList;
    private List<ProvinceCityVo> postCityList;
    /**
     * Set true only when a city list arrives outside post mode, and false when a city request
     * fails. The branch search in the text watcher and validateForm's city check both read it.
     */
    private boolean cityLoaded = false;
    /**
     * Busy flag for loadRealNameInfo alone; uiHandler clears it with every message, as it does
     * requesting.
     */
    private boolean sending = false;
    private boolean pendingFlag = false;
    /**
     * currentMode holds one of these two keys. It stays empty until a province is picked or saved
     * details arrive, and with the empty value fillCitySpinner fills neither city spinner.
     */
    private String postModeKey = "keypost";
    private String bankModeKey = "keybank";
    private String currentMode = "";
    private ImageView idFrontView;
    private ImageView idBackView;
    private Button sendButton, sendButton2;
    private FrameLayout branchContainer;
    private ListView branchListView;

    /**
     * Each ID photo path holds either a local file path or, after saved details load, the server
     * path copied from idFrontUrl or idBackUrl. submitRealName compares path and url to decide
     * whether to upload a file.
     */
    private String idFrontPath, idBackPath, coverPicPath;
    private String idFrontUrl, idBackUrl;

    private CheckBox agreeCheck;
    private BankCardVerifier realNameHelper;
    private PhotoChooseDialog idCardDialog;
    /**
     * Which photo the next camera result belongs to: the front ID view sets 2, the back ID view 4
     * and the smrz_ima_fm case 3. onActivityResult, compressAndSaveImage and showCapturedImage all
     * branch on it.
     */
    private int imageType = 2;
    /**
     * The file the camera was asked to write. TakePhotoThread sets it, and onActivityResult copies
     * it into the path that imageType selects.
     */
    private String pendingPhotoPath;
    /**
     * Built on the compress thread and shown by showCapturedImage after message 38913 reaches the
     * main thread.
     */
    private Bitmap thumbnailBitmap = null;
    /**
     * Static, so it is shared by every instance of this screen. It is set after the camera is
     * launched and cleared in onActivityResult whatever the result, and the photo clicks do
     * nothing while it is set.
     */
    private static boolean isCapturing = false;

    private String capturePath = null;

    /**
     * Cleared when a branch row is picked, so the text written into the branch field does not
     * start a new search. The text watcher sets it again for input shorter than 10 characters.
     */
    private boolean branchSearchEnabled = true;
    /**
     * Three distinct permission request codes let onRequestPermissionsResult resume the action
     * that asked: taking an ID photo, scanning an ID card or scanning a bank card.
     */
    private int idCardPermRequest = 0x01;
    private int scanRequestCode = 2;
    private int bankCardRequestCode = 3;

    /* #region handle UI message */

    private List<BranchVo> branchItems = new ArrayList<BranchVo>();
    /**
     * branchItems is what the branch list shows and what BranchItemClickListener indexes by row;
     * branchList is the raw list from the latest reply.
     */
    private List<BranchVo> branchList;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, which is the main thread. Background threads only post to it and never
     * touch views directly.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Cleared before dispatch for every code, so even a failure or an unrelated reply ends
            // the busy state and removes the progress dialog.
            requesting = false;
            sending = false;
            CommonUtils.dismissProgressDialog();

            switch (msg.what) {
                case 8448: { // 总行列表返回
                    BankListVo result = (BankListVo) msg.obj;
                    if (result != null) {
                        // A responseCode of "0" means success in every reply this handler reads;
                        // any other value shows the server's showMsg.
                        if ("0".equals(result.responseCode)) {
                            bankList = result.banks;
                            // Going through fillBankSpinner keeps the saved head bank name as the
                            // header if applyRealNameInfo already ran.
                            fillBankSpinner(bankList);
                        } else {
                            CommonUtils.showToast(NewUIRealNameAU.this, result.showMsg, Toast.LENGTH_SHORT);
                        }
                    } else {
                        CommonUtils.showToast(NewUIRealNameAU.this, "后台服务异常", Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 8449: { // 请求失败
                    CommonUtils.showToast(NewUIRealNameAU.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                }
                case 8451: { // 省列表返回
                    ProvinceListVo provinceListVo = (ProvinceListVo) msg.obj;
                    if ("0".equals(provinceListVo.responseCode)) {
                        provinceList = provinceListVo.provinces;
                        // One adapter built from this list goes to both the bank and the postal
                        // province spinner.
                        fillProvinceSpinner(provinceList);
                    } else {
                        CommonUtils.showToast(NewUIRealNameAU.this, provinceListVo.showMsg, Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 8452: { // 省列表请求失败
                    CommonUtils.showToast(NewUIRealNameAU.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                }
                case 8453: { // 市列表返回
                    ProvinceListVo listVo = (ProvinceListVo) msg.obj;
                    if ("0".equals(listVo.responseCode)) {
                        // Post mode fills postCityList and leaves cityLoaded untouched. Bank mode,
                        // and also an empty mode, stores cityList and sets cityLoaded. The mode in
                        // force when the reply arrives is the one that counts, so a later province
                        // pick redirects a reply still on its way.
                        if (postModeKey.equals(currentMode)) {
                            postCityList = listVo.provinces;
                        } else {
                            cityLoaded = true;
                            cityList = listVo.provinces;
                        }
                        // fillCitySpinner reads the same currentMode, so the stored list and the
                        // spinner it feeds always follow one mode.
                        fillCitySpinner(listVo.provinces);
                    } else {
                        CommonUtils.showToast(NewUIRealNameAU.this, listVo.showMsg, Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 8454: { // 市列表请求失败
                    // A failed city load also marks bank cities as not loaded. That blocks the
                    // text watcher's first search path and, when no city is picked, submission.
                    cityLoaded = false;
                    CommonUtils.showToast(NewUIRealNameAU.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                }
                case 8455: { // 支行列表返回
                    BranchListVo branches = (BranchListVo) msg.obj;
                    requesting = false;
                    // Cleared and refilled so the panel mirrors only the latest reply. A null or
                    // empty branch list hides the panel but still installs an empty adapter below.
                    branchItems.clear();
                    AppConfig.logInfo("getBranch--result==" + branches);
                    branchList = branches.branches;
                    if (branchList != null && branchList.size() > 0) {
                        AppConfig.logInfo("进来了、、、、、、、、、、、、、");
                        branchContainer.setVisibility(View.VISIBLE);
                        branchListView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < branchList.size(); i++) {
                            branchItems.add(branchList.get(i));
                            AppConfig.logInfo("branchesList.get(i)=====" + branchList.get(i).bankBranchName);
                        }
                    } else {

                        branchContainer.setVisibility(View.GONE);
                        branchListView.setVisibility(View.GONE);
                    }
                    // A fresh adapter and click listener are installed on every reply, so row
                    // positions always match branchItems.
                    BranchAdapter adapter = new BranchAdapter(NewUIRealNameAU.this, branchItems);
                    branchListView.setAdapter(adapter);
                    branchListView.setOnItemClickListener(new BranchItemClickListener());
                    break;
                }
                case 8456: { // 支行请求失败
                    CommonUtils.showToast(NewUIRealNameAU.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                }
                case 8457: { // 提交结果
                    StringPair result = (StringPair) msg.obj;
                    if ("0".equals(result.first)) {
                        // Marks the shared status as AUDITING before closing the screen, so code
                        // that reads APLike.realNameStatus sees the new state.
                        APLike.realNameStatus = "AUDITING";
                        CommonUtils.showToast(NewUIRealNameAU.this, "资料提交成功，请耐心等待管理员审核", Toast.LENGTH_LONG);
                        finish();
                    } else {
                        CommonUtils.showToast(NewUIRealNameAU.this, result.second, Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 8464: { // 提交失败，arg1 区分原因
                    // submitRealName sends reason 100 when a 200 reply cannot be parsed, 200 on an
                    // HTTP 504, and 300 when building or uploading throws. Its other failure sends
                    // pass no reason value.
                    final int flag = msg.arg1;
                    if (100 == flag) {
                        CommonUtils.showToast(NewUIRealNameAU.this, "服务端异常", Toast.LENGTH_SHORT);
                    } else if (200 == flag) {
                        CommonUtils.showToast(NewUIRealNameAU.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
                    } else if (300 == flag) {
                        CommonUtils.showToast(NewUIRealNameAU.this, "系统连接异常，请稍后重试", Toast.LENGTH_SHORT);
                    } else {
                        CommonUtils.showToast(NewUIRealNameAU.this, "系统连接异常，请稍后重试", Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 8465: { // 身份证号查询结果
                    StringPair result = (StringPair) msg.obj;
                    // Only a failing lookup is shown; a successful one stays silent.
                    if (!"0".equals(result.first)) {
                        CommonUtils.showToast(NewUIRealNameAU.this, result.second, Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 8466: { // 身份证号查询失败
                    CommonUtils.showToast(NewUIRealNameAU.this, "后台认证身份请求异常", Toast.LENGTH_SHORT);
                    break;
                }
                case 8467: { // 已有实名信息返回
                    BankCardResult result = (BankCardResult) msg.obj;
                    if (result == null) {
                        CommonUtils.showToast(NewUIRealNameAU.this, "后台服务异常", Toast.LENGTH_SHORT);
                    } else if (!isDestroyed()) {
                        // A reply that arrives after the screen is destroyed fills nothing and
                        // starts no city load, whose progress dialog would need a live window.
                        applyRealNameInfo(result);
                    }
                    break;
                }
                case 8468: { // 关闭进度框
                    // Sent when loadRealNameInfo throws. The dialog was already dismissed above,
                    // so that failure ends with no message to the user.
                    CommonUtils.dismissProgressDialog();
                    break;
                }
                case 38912: { // 处理拍好的照片
                    // Posted by onActivityResult once the new photo path is stored under
                    // imageType; compression then runs on its own thread.
                    compressAndSaveImage();
                    break;
                }
                case 38913: { // 显示处理后的照片
                    // Posted by the compress thread so the thumbnail reaches the ImageView on the
                    // main thread. The dialog opened for compression is closed by the common
                    // dismiss at the top.
                    showCapturedImage();
                    break;
                }
                default:
                    break;
            }
        }

    };

    /* #endregion */

    /* #region override methods */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_real_name_layout);

        // initViews must run first: it finds every view and creates realNameHelper, which
        // bindHelperCallback and the reply handling use.
        initViews();
        // An empty parent number asks for the province list, answered with 8451. This call holds
        // requesting until some reply arrives.
        loadOrganizations("");
        // The bank list has no busy guard, and the saved-details load uses the separate sending
        // flag, so all three requests start together.
        loadBankList();
        loadRealNameInfo();
        bindHelperCallback();
    }

    /**
     * Routes results from realNameHelper. A parsed bank card number has its spaces removed, so
     * "1234 5678" becomes "12345678". A successful ID verification fills the name and ID number,
     * and a failed one shows its message.
     */
    private void bindHelperCallback() {
        realNameHelper.setListener(new BankCardVerifier.VerifyListener() {
            @Override
            public void onBankCardParsed(RealNameSubmitInfo info) {
                if (!TextUtils.isEmpty(info.getCardNumber())) {
                    cardNumberInput.setText(info.getCardNumber().replaceAll(" ", ""));
                }
            }

            @Override
            public void onVerifyDone(RealNameInfo info, boolean success, String msg) {
                if (!success) {
                    Toast.makeText(NewUIRealNameAU.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    nameInput.setText(info.getName());
                    idNumberInput.setText(info.getIdNumber());
                }
            }
        });
    }

    /* #endregion */

    /* #region initialize methods */

    protected void fillCitySpinner(List<ProvinceCityVo> cityVos) {
        String[] cities;

        // Position 0 holds a header, either the saved city name or "全部", so city i sits at spinner
        // position i + 1 and the selection listeners subtract 1.
        if (cityVos != null && cityVos.size() > 0) {
            cities = new String[cityVos.size() + 1];
            if (!TextUtils.isEmpty(cityName)) {
                cities[0] = cityName;
            } else {
                cities[0] = "全部";
            }

            for (int i = 0; i < cityVos.size(); i++) {
                cities[i + 1] = cityVos.get(i).areaName;
            }
        } else {
            cities = new String[1];
            if (!TextUtils.isEmpty(cityName)) {
                cities[0] = cityName;
            } else {
                cities[0] = "全部";
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The mode set by the last province pick or by applyRealNameInfo picks the target; with an
        // empty mode the adapter is built and then dropped. For three cities the adapter holds
        // four entries, and cityVos.get(2) sits at position 3.
        if (postModeKey.equals(currentMode)) {
            citySpinner.setAdapter(adapter);
        } else if (bankModeKey.equals(currentMode)) {
            bankCitySpinner.setAdapter(adapter);
        }
    }

    /**
     * Builds from the provinceList field rather than from its argument, with the saved province
     * name as header when there is one. The same adapter goes to both province spinners, so both
     * list the same provinces.
     */
    protected void fillProvinceSpinner(List<ProvinceCityVo> p) {
        String[] provinces;

        if (provinceList != null && provinceList.size() > 0) {
            provinces = new String[provinceList.size() + 1];
            if (!TextUtils.isEmpty(provinceName)) {
                provinces[0] = provinceName;
            } else {
                provinces[0] = "选择省";
            }

            for (int i = 0; i < provinceList.size(); i++) {
                provinces[i + 1] = provinceList.get(i).areaName;
            }
        } else {
            provinces = new String[1];
            if (!TextUtils.isEmpty(provinceName)) {
                provinces[0] = provinceName;
            } else {
                provinces[0] = "选择省";
            }
        }

        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, provinces);

        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        bankProvinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setAdapter(provinceAdapter);
    }

    /**
     * Same pattern for the head bank spinner: it builds from the bankList field and uses the saved
     * bank name as header. bankSpinner's listener maps position p to bankList element p - 1.
     */
    protected void fillBankSpinner(List<BankVo> bankList2) {
        String[] banks;

        if (bankList != null && bankList.size() > 0) {
            banks = new String[bankList.size() + 1];
            if (!TextUtils.isEmpty(headBankName)) {
                banks[0] = headBankName;
            } else {
                banks[0] = "请选择总行";
            }

            for (int i = 0; i < bankList.size(); i++) {
                banks[i + 1] = bankList.get(i).bankName;
            }
        } else {
            banks = new String[1];
            if (!TextUtils.isEmpty(headBankName)) {
                banks[0] = headBankName;
            } else {
                banks[0] = "请选择总行";
            }
        }

        ArrayAdapter<String> bankadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, banks);
        bankadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        bankSpinner.setAdapter(bankadapter);
    }

    private void initViews() {
        // 邮递的省、市
        provinceSpinner = (Spinner) findViewById(R.id.sp_realname_courier_province);
        citySpinner = (Spinner) findViewById(R.id.sp_realname_courier_city);

        // Created here, before onCreate's bindHelperCallback attaches its listener.
        realNameHelper = new BankCardVerifier(this);

        final TextView titleView = (TextView) findViewById(R.id.h_header_title);
        titleView.setText(getString(R.string.smrz_titile));
        findViewById(R.id.h_left_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.h_left_tv).setOnClickListener(this);

        sendButton = (Button) findViewById(R.id.smrz_btn_send);
        sendButton.setVisibility(View.GONE);
        sendButton2 = (Button) findViewById(R.id.smrz_btn_send2);
        sendButton2.setVisibility(View.VISIBLE);

        sendButton.setOnClickListener(this);
        sendButton2.setOnClickListener(this);

        final View idCardScanBtn = findViewById(R.id.ll_real_camera_layout);
        idCardScanBtn.setOnClickListener(this);

        final View bankCardScanBtn = findViewById(R.id.iv_bank_card_cmera);
        bankCardScanBtn.setOnClickListener(this);

        bankSpinner = (Spinner) findViewById(R.id.real_sp_khh);
        bankProvinceSpinner = (Spinner) findViewById(R.id.real_sp_khh_1);
        bankCitySpinner = (Spinner) findViewById(R.id.real_sp_khh_2);
        branchBankEdit = (EditText) findViewById(R.id.et_branch_bank);

        findViewById(R.id.tv_protocol).setOnClickListener(this);

        agreeCheck = (CheckBox) findViewById(R.id.cb);
        agreeCheck.setChecked(true);
        // The box starts checked, so sendButton ends up visible despite the settings above. The
        // listener below keeps the pair in step with the box, and both buttons reach the same
        // onClick branch.
        sendButton.setVisibility(View.VISIBLE);
        sendButton2.setVisibility(View.GONE);
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton2.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    sendButton2.setVisibility(View.VISIBLE);
                }
            }
        });

        branchContainer = (FrameLayout) findViewById(R.id.fl_branch_bank);
        branchListView = (ListView) findViewById(R.id.lv_branch_bank);

        // Runs a branch search as the user types. The first call needs the province list, loaded
        // bank cities and search enabled. The second runs for any text under 10 characters and
        // re-enables search. When both apply, the first call takes requesting, so the second
        // returns at once.
        branchBankEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (provinceList != null && cityLoaded && branchSearchEnabled) {
                        queryBranchBank();
                    }
                    if (s.length() < 10) {
                        branchSearchEnabled = true;
                        queryBranchBank();
                    }
                } else {
                    // Empty text hides the result panel without sending a request.
                    branchContainer.setVisibility(View.GONE);
                    branchListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Asks the scrolling parent not to take over touches, so the branch list scrolls on its
        // own. Returning false still lets the list handle the event itself.
        branchListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                branchListView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        nameInput = (EditText) findViewById(R.id.smrz_name);
        // Copies the typed name into the account-name view whenever focus enters or leaves the
        // name field. accountNameView is found a few lines below, before any focus change can
        // fire.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String nameStr = nameInput.getText().toString();
                accountNameView.setText(nameStr);
            }
        });

        accountNameView = (TextView) findViewById(R.id.smrz_khm);
        idNumberInput = (EditText) findViewById(R.id.smrz_sfz);
        cardNumberInput = (EditText) findViewById(R.id.smrz_card_num);
        addressInput = (EditText) findViewById(R.id.smrz_kddz);

        idFrontView = (ImageView) findViewById(R.id.smrz_ima_zm);
        idBackView = (ImageView) findViewById(R.id.smrz_ima_sfzzm);

        idFrontView.setOnClickListener(this);
        idBackView.setOnClickListener(this);

        // Placeholder adapters with a single header entry, so position 0 means nothing is picked
        // until real lists replace them.
        final String[] defaultBanks = {"请选择总行"};
        ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                defaultBanks);

        final String[] defaultProvinces = {"选择省"};
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                defaultProvinces);

        final String[] defaultBankCities = {"选择市"};
        ArrayAdapter<String> bankCityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                defaultBankCities);

        final String[] defaultPostCities = {"选择市"};
        ArrayAdapter<String> postCityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                defaultPostCities);

        final String[] defaultPostProvinces = {"请从下拉列表中选择"};
        ArrayAdapter<String> postProvAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                defaultPostProvinces);

        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        postProvAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        postCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 设置spinner控件样式
        bankSpinner.setAdapter(bankAdapter);
        // One adapter serves both province spinners here, as it does later in fillProvinceSpinner.
        bankProvinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setAdapter(provinceAdapter);
        bankCitySpinner.setAdapter(bankCityAdapter);
        citySpinner.setAdapter(postCityAdapter);

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header and is ignored, so reselecting it keeps the previous or
                // saved bankCode. Position p reads bankList element p - 1.
                if (position != 0 && bankList != null) {
                    bankCode = bankList.get(position - 1).bankCode;
                    openBankName = bankList.get(position - 1).bankName;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // provinceList is read only for a non-header position. Such positions exist only
                // after fillProvinceSpinner built the adapter from a non-empty provinceList.
                if (position != 0) {
                    provinceAddrCode = provinceList.get(position - 1).areaNo;
                    provinceAddrName = provinceList.get(position - 1).areaName;
                    if (!TextUtils.isEmpty(provinceAddrName)) {
                        // A new province restarts the prefix and drops any city name added before.
                        addressPrefix = provinceAddrName;
                    }
                    if (!TextUtils.isEmpty(provinceAddrCode)) {
                        // Post mode must be set before the load so that the 8453 reply fills
                        // citySpinner and postCityList.
                        currentMode = postModeKey;
                        loadOrganizations(provinceAddrCode);
                        Log.e("fk", "proviceAddressCode==" + provinceAddrCode);
                        Log.e("fk", "proviceAddressName==" + provinceAddrName);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bankProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {
                    provinceCode = provinceList.get(position - 1).areaNo;
                    // A bank city set before, picked or saved, belongs to the province picked before.
                    cityCode = "";
                    cityName = null;
                    if (!TextUtils.isEmpty(provinceCode)) {
                        // Bank mode routes the city reply to bankCitySpinner and cityList.
                        currentMode = bankModeKey;
                        loadOrganizations(provinceCode);
                        Log.i("get areaNo", provinceCode);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {
                    // postCityList is the list last loaded in post mode, so it matches the adapter
                    // on citySpinner.
                    cityAddrName = postCityList.get(position - 1).areaName;
                    cityAddrCode = postCityList.get(position - 1).areaNo;
                    if (!TextUtils.isEmpty(cityAddrName)) {
                        // Province plus city replaces the province-only prefix.
                        addressPrefix = provinceAddrName + cityAddrName;
                    }
                    Log.e("fk", "cityAddressName==" + cityAddrName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bankCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {
                    // cityList feeds this spinner through bank mode, so position p maps to element
                    // p - 1. Once cityCode is set, the branch search sends it in place of
                    // provinceCode.
                    cityCode = cityList.get(position - 1).areaNo;
                    if (bankList == null) {
                        // Without a bank list only a reminder is shown; cityCode has already been
                        // stored.
                        CommonUtils.showToast(NewUIRealNameAU.this, "请选择总行", Toast.LENGTH_SHORT);
                    } else {
                        if (!TextUtils.isEmpty(bankCode)) {
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        idNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the ID with the server whenever focus changes and the field is not empty.
                // Only a failing answer is shown, through message 8465.
                if (!TextUtils.isEmpty(idNumberInput.getText().toString())) {
                    queryRecommenderByIdNo();
                }
            }
        });
    }

    /* #endregion */

    /* #region request responses */

    private void loadRealNameInfo() {
        // With no network nothing is sent and neither flag is touched.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
            return;
        }

        // The sending flag allows one load at a time; uiHandler clears it when any message
        // arrives.
        if (!sending) {
            sending = true;
        } else {
            CommonUtils.showToast(this, getString(R.string.is_sending), Toast.LENGTH_SHORT);
            return;
        }

        new Thread() {

            public void run() {
                try {
                    final Map<String, String> args = new HashMap<String, String>();
                    // The login key goes in the form body, in the URL query and as the signing
                    // base passed to HttpUtils.postText.
                    args.put("loginkey", APLike.getLoginKey());

                    String signBase = APLike.getLoginKey();
                    final String rev = HttpUtils.postText(args, signBase, AppConfig.agentBaseUrl
                            + "recommender/getRealNameInfo?loginKey=" + APLike.getLoginKey());
                    // Only the length: the reply holds the ID and card numbers and the address.
                    Log.e("fk", "rev==" + rev.length());

                    // The parsed result, null or not, goes to 8467, where the handler checks for
                    // null and for a destroyed screen.
                    BankCardResult result = JsonResponseParser.parseBankCardInfo(rev);

                    CommonUtils.sendMessage(uiHandler, 8467, result);
                } catch (Exception err) {
                    // Any failure, parsing included, only closes the progress dialog through 8468.
                    CommonUtils.sendMessage(uiHandler, 8468);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread from message 8467. A response code other than "0" only shows the
     * server message. Each saved field is applied only when it is non-empty and not the literal
     * text "null".
     */
    protected void applyRealNameInfo(BankCardResult result) {
        if (TextUtils.equals(result.responseCode, "0")) {
            if (result.data != null) {
                BankCardResult.BankCardInfo2 info = result.data;
                if (nameInput != null) {
                    if (!TextUtils.isEmpty(info.name) && !TextUtils.equals(info.name, "null")) {
                        nameInput.setText(info.name);
                    }
                }
                if (idNumberInput != null) {
                    if (!TextUtils.isEmpty(info.identityCardId) && !TextUtils.equals(info.identityCardId, "null")) {
                        idNumberInput.setText(info.identityCardId);
                    }
                }
                // The saved bank becomes both the header and the selected code. If the bank list
                // has not arrived yet, the later 8448 reply builds the spinner with this header,
                // so whichever of the two arrives second shows it.
                if (!TextUtils.isEmpty(info.openBankName) && !TextUtils.equals(info.openBankName, "null")) {
                    headBankName = info.openBankName;
                    openBankName = info.openBankName;
                    bankCode = info.bankCode;
                    if (bankList != null) {
                        fillBankSpinner(bankList);
                    }
                }

                if (!TextUtils.isEmpty(info.provinceName) && !TextUtils.equals(info.provinceName, "null")) {
                    provinceName = info.provinceName;
                    provinceCode = info.provinceCode;
                    // The saved region is the bank's, so its cities and the saved city name go to
                    // the bank city spinner.
                    currentMode = bankModeKey;
                    fillProvinceSpinner(provinceList);
                    // uiHandler cleared requesting just before calling this method, so this city
                    // load passes the guard even if the province request from onCreate is still
                    // running. Its reply arrives in bank mode and uses the saved city name as
                    // header.
                    if (!TextUtils.isEmpty(info.provinceCode)) {
                        loadOrganizations(info.provinceCode);
                    }
                }

                if (!TextUtils.isEmpty(info.cityName) && !TextUtils.equals(info.cityName, "null")) {
                    cityName = info.cityName;
                    cityCode = info.cityCode;
                    // cityList may still be null here, which gives a one-entry spinner holding the
                    // saved name. The city reply requested above refills it with the same header.
                    fillCitySpinner(cityList);
                }

                if (accountNameView != null) {

                    if (!TextUtils.isEmpty(info.accountName) && !TextUtils.equals(info.accountName, "null")) {
                        accountNameView.setText(info.accountName);
                    }
                }
                if (cardNumberInput != null) {
                    if (!TextUtils.isEmpty(info.bankAccountId) && !TextUtils.equals(info.bankAccountId, "null")) {
                        cardNumberInput.setText(info.bankAccountId);
                    }
                }
                if (addressInput != null) {
                    if (!TextUtils.isEmpty(info.postAddress) && !TextUtils.equals(info.postAddress, "null")) {
                        addressInput.setText(info.postAddress);
                    }
                }
                if (idFrontView != null) {
                    if (!TextUtils.isEmpty(info.idCardFront)) {
                        // Setting url and path to the same server value marks the photo as
                        // unchanged, so submitRealName sends the path instead of uploading a file.
                        // The image itself is fetched through the getImg endpoint.
                        idFrontUrl = info.idCardFront;
                        idFrontPath = idFrontUrl;
                        ImageLoader.getInstance().displayImage(AppConfig.agentBaseUrl + "getImg?url=" + info.idCardFront, idFrontView);
                    }
                }
                if (idBackView != null) {
                    if (!TextUtils.isEmpty(info.idCardBack)) {
                        idBackUrl = info.idCardBack;
                        idBackPath = idBackUrl;
                        ImageLoader.getInstance().displayImage(AppConfig.agentBaseUrl + "getImg?url=" + info.idCardBack, idBackView);
                    }
                }

            }
        } else {
            CommonUtils.showToast(this, result.showMsg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Has no busy guard or progress dialog. The reply arrives as 8448, or as 8449 on any
     * exception.
     */
    private void loadBankList() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
            return;
        }
        new Thread() {
            public void run() {
                try {
                    final Map<String, String> args = new HashMap<String, String>();

                    final String rev = HttpUtils.postText(args, APLike.getLoginKey(), AppConfig.agentBaseUrl
                            + "def/getBankList");

                    BankListVo bankListVo = JsonResponseParser.parseBankList(rev);

                    CommonUtils.sendMessage(uiHandler, 8448, bankListVo);

                } catch (Exception err) {
                    CommonUtils.sendMessage(uiHandler, 8449);
                }
            }
        }.start();
    }

    /**
     * An empty parentNo asks for provinces and reports 8451 or 8452; any other value asks for that
     * province's cities and reports 8453 or 8454. Callers set currentMode before the call, because
     * the reply itself does not say which spinner asked.
     */
    private void loadOrganizations(final String parentNo) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
            return;
        }

        // A call made while another guarded request runs is dropped without notice, not queued.
        if (!requesting) {
            requesting = true;
        } else {
            return;
        }
        // The handler dismisses this dialog on whatever message arrives next.
        CommonUtils.showProgressDialog(this);
        new Thread() {

            public void run() {
                try {
                    final Map<String, String> args = new HashMap<String, String>();
                    args.put("parentNo", parentNo);

                    final String rev = HttpUtils.postText(args, APLike.getLoginKey(), AppConfig.agentBaseUrl
                            + "def/getOrganizationList");

                    ProvinceListVo tempList = JsonResponseParser.parseProvinceCityResult(rev);

                    if (TextUtils.isEmpty(parentNo)) {
                        CommonUtils.sendMessage(uiHandler, 8451, tempList);
                    } else {
                        CommonUtils.sendMessage(uiHandler, 8453, tempList);
                    }
                } catch (Exception err) {
                    if (TextUtils.isEmpty(parentNo)) {
                        CommonUtils.sendMessage(uiHandler, 8452);
                    } else {
                        CommonUtils.sendMessage(uiHandler, 8454);
                    }
                }
            }
        }.start();
    }

    /**
     * Searches branches of the chosen head bank by the typed name, limited to the picked bank city
     * or, when no city is picked, to the bank province.
     */
    private void queryBranchBank() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
            return;
        }

        if (!requesting) {
            requesting = true;
        } else {
            return;
        }
        CommonUtils.showProgressDialog(this);

        new Thread() {
            public void run() {
                try {
                    final Map<String, String> args = new HashMap<String, String>();
                    final String bankbranckname = branchBankEdit.getText().toString().trim();
                    args.put("bankCode", bankCode);
                    if (!TextUtils.isEmpty(cityCode)) {
                        args.put("areaCode", cityCode);
                    } else {
                        args.put("areaCode", provinceCode);
                    }

                    // The query name joins the head bank name and the typed text, so bank name B
                    // and typed text T are sent as B + T.
                    args.put("bankName", openBankName + bankbranckname);
                    AppConfig.logInfo("bankName+++" + openBankName + bankbranckname);
                    final String rev = HttpUtils.postText(args, APLike.getLoginKey(), AppConfig.agentBaseUrl
                            + "recommender/getBranchBank");
                    AppConfig.logInfo("getBranch--rev==" + rev + " bankCode==" + bankCode + "   cityCode==" + cityCode + "  proviceCode==" + provinceCode);

                    BranchListVo result = JsonResponseParser.parseBankBranchList(rev);

                    CommonUtils.sendMessage(uiHandler, 8455, result);


                } catch (Exception err) {
                    AppConfig.logError("getBranch--err==" + err);
                    // A failure reuses 8449, the bank list's failure code, which shows the same
                    // generic toast.
                    CommonUtils.sendMessage(uiHandler, 8449);
                }
            }
        }.start();
    }

    /* #endregion */

    /* #region submit the form */

    private boolean validateForm() {
        // Checks fields in screen order and stops at the first gap, showing one toast. Returning
        // true leads onClick to the confirmation dialog.
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            CommonUtils.showToast(this, "请输入用户名", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(idNumberInput.getText().toString())) {
            CommonUtils.showToast(this, "请输入身份证号", Toast.LENGTH_SHORT);
            return false;
        }

        // The format check through IdCardUtils runs only after the empty check.
        if (!IdCardUtils.isValidIdCard(idNumberInput.getText().toString())) {
            CommonUtils.showToast(this, "身份证号格式错误", Toast.LENGTH_SHORT);
            return false;
        }


        if (TextUtils.isEmpty(bankCode)) {
            CommonUtils.showToast(this, "请选择总行", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(provinceCode)) {
            CommonUtils.showToast(this, "请选择省", Toast.LENGTH_SHORT);
            return false;
        }

        // Passes when a bank city is picked or when bank cities have loaded, so a province without
        // a picked city still passes once its city list arrived.
        if (TextUtils.isEmpty(cityCode) && !cityLoaded) {
            CommonUtils.showToast(this, "请选择省", Toast.LENGTH_SHORT);
            return false;
        }

        // Only a click on a branch row sets this, so a typed branch name alone fails here.
        if (TextUtils.isEmpty(branchBankNo)) {
            CommonUtils.showToast(this, "请选择支行", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(cardNumberInput.getText().toString())) {
            CommonUtils.showToast(this, "请填写银行卡号", Toast.LENGTH_SHORT);
            return false;
        }

        // Runs after the empty check, so checkBankCardNumber always receives at least one
        // character.
        if (!checkBankCardNumber(cardNumberInput.getText().toString())) {
            CommonUtils.showToast(this, "银行卡号有误", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(provinceAddrCode)) {
            CommonUtils.showToast(this, "请选择邮递省份", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(cityAddrCode)) {
            CommonUtils.showToast(this, "请选择邮递城市", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(addressInput.getText().toString())) {
            CommonUtils.showToast(this, "请填写快递地址", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(idFrontPath)) {
            CommonUtils.showToast(this, "请上传本人正面手持身份证正面照片", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(idBackPath)) {
            CommonUtils.showToast(this, "请上传本人身份证背面照片", Toast.LENGTH_SHORT);
            return false;
        }

        // Unchecking the box swaps in sendButton2, which still reaches submission through onClick,
        // so this check is what stops a submit without agreement.
        if (agreeCheck != null && !agreeCheck.isChecked()) {
            CommonUtils.showToast(this, "请同意'星联用户使用协议'", Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * Sends the form as a multipart upload on a background thread. It reports 8457 with the parsed
     * result, or 8464 with a reason code on failure.
     */
    private void submitRealName() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
            return;
        }

        // Shares requesting with the city and branch loads, so a submit while one of them runs
        // does nothing until its reply lands.
        if (!requesting) {
            requesting = true;
        } else {
            return;
        }
        CommonUtils.showProgressDialog(this);

        new Thread() {

            public void run() {
                try {
                    final UploadTool tool = new UploadTool(
                            AppConfig.agentBaseUrl + "recommender/commitAuthenticationRealName", "", APLike.getLoginKey());
                    final Map<String, String> textParts = new HashMap<String, String>();
                    textParts.put("loginKey", APLike.getLoginKey());
                    textParts.put("name", nameInput.getText().toString());
                    textParts.put("identityCardId", idNumberInput.getText().toString());

                    textParts.put("openBankName", openBankName);
                    textParts.put("openBankNo", branchBankNo);
                    textParts.put("alliedBankCode", alliedBankCode);
                    textParts.put("sabkCode", sabkCode);
                    textParts.put("openBankPlaceProvince", provinceCode);
                    textParts.put("openBankPlaceCity", cityCode);
                    textParts.put("branchBankName", branchBankName);

                    textParts.put("bankAccountId", cardNumberInput
                            .getText().toString());
                    // The postal address is the region prefix followed by the typed text.
                    textParts.put("postAddress", addressPrefix + addressInput
                            .getText().toString());

                    // areaCode and coordinate come from APLike, not from the form.
                    textParts.put("areaCode", APLike.getAdress());

                    textParts.put("coordinate", APLike.getLocateData());

                    Map<String, String> fileParts = new HashMap<String, String>();
                    // An unchanged saved photo, whose path still equals its url, goes as a text
                    // field naming the server path. A new photo goes as a file part under a
                    // different key.
                    if (TextUtils.equals(idFrontUrl, idFrontPath)) {
                        textParts.put("identityCardFilePath1", idFrontUrl);
                    } else {
                        fileParts.put("identityCardFile1", idFrontPath);
                    }

                    if (TextUtils.equals(idBackUrl, idBackPath)) {
                        textParts.put("identityCardFilePath2", idBackUrl);
                    } else {
                        fileParts.put("identityCardFile2", idBackPath);
                    }

                    tool.setTextParams(textParts);

                    // File parts are attached only when at least one photo changed, so a
                    // resubmission with both saved photos sends text fields only.
                    if (!fileParts.isEmpty()) {
                        tool.setFileParts(fileParts);
                    }

                    final UploadTool.ResponseBody responseBody = tool.upload();

                    if (HttpURLConnection.HTTP_OK == responseBody.responseCode) {
                        Log.e("fk", "responseBody.responseCode==" + responseBody.responseCode);
                        // A 200 reply with no body or with an HTML body counts as a failure with
                        // no reason. Only a parseable body reaches 8457.
                        if (responseBody.responseMsg == null) {
                            CommonUtils.sendMessage(uiHandler, 8464);
                        } else {
                            if (responseBody.responseMsg.contains("html")) {
                                CommonUtils.sendMessage(uiHandler, 8464);
                            } else {
                                try {
                                    final StringPair result = JsonResponseParser.parseBaseResult(responseBody.responseMsg);
                                    CommonUtils.sendMessage(uiHandler, 8457, result);
                                } catch (Exception e) {
                                    CommonUtils.sendMessage(uiHandler, 8464, 100, null);
                                }
                            }
                        }
                    } else if (HttpURLConnection.HTTP_GATEWAY_TIMEOUT == responseBody.responseCode) {
                        // An HTTP 504 maps to reason 200, which the handler shows as the
                        // no-network text.
                        CommonUtils.sendMessage(uiHandler, 8464, 200, null);
                    } else {
                        CommonUtils.sendMessage(uiHandler, 8464);
                    }
                } catch (Exception err) {
                    // Any exception while building or uploading maps to reason 300.
                    CommonUtils.sendMessage(uiHandler, 8464, 300, null);
                }
            }
        }.start();
    }

    /**
     * Looks up the entered ID number on the server. It only reads requesting and skips while a
     * guarded request runs; it does not set the flag or show a dialog. Its reply, 8465 or 8466,
     * still clears both flags in the handler.
     */
    public void queryRecommenderByIdNo() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.no_net), Toast.LENGTH_SHORT);
            return;
        }

        if (requesting) {
            return;
        }

        new Thread() {

            public void run() {
                try {
                    final Map<String, String> args = new HashMap<String, String>();
                    args.put("loginkey", APLike.getLoginKey());

                    args.put("identityNo", idNumberInput.getText().toString());

                    String signBase = APLike.getLoginKey();

                    final String rev = HttpUtils.postText(args, signBase, AppConfig.agentBaseUrl
                            + "recommender/queryRecommenderByICNo");

                    final StringPair result = JsonResponseParser.parseBaseResult(rev);
                    CommonUtils.sendMessage(uiHandler, 8465, result);
                } catch (Exception err) {
                    CommonUtils.sendMessage(uiHandler, 8466);
                }
            }
        }.start();
    }

    /* #endregion */

    /* #region onClick methods */

    @Override
    public void onClick(View v) {
        // Dispatches every click on this screen. Both submit buttons share one branch, and each
        // photo case records imageType before the camera or the permission request starts.
        switch (v.getId()) {
            case R.id.h_left_tv:
                // TCAgent records the back action before the screen closes.
                TCAgent.onEvent(NewUIRealNameAU.this, "实名认证", "返回");
                this.finish();
                break;
            case R.id.smrz_btn_send:
            case R.id.smrz_btn_send2:
                TCAgent.onEvent(NewUIRealNameAU.this, "实名认证", "提交");
                if (validateForm()) {
                    showSubmitConfirm();
                }
                break;

            case R.id.smrz_ima_zm:
                imageType = 2;
                // Ignored while a capture is in progress. Without camera permission, the request
                // code idCardPermRequest makes the result callback start the capture once access
                // is granted.
                if (!isCapturing) {
                    if (hasCameraPermission(this, Manifest.permission.CAMERA)) {
                        new TakePhotoThread().start();
                    } else {
                        ActivityCompat.requestPermissions(NewUIRealNameAU.this,
                                new String[]{Manifest.permission.CAMERA},
                                idCardPermRequest);
                        showCameraPermissionToast();
                    }
                }
                break;

            case R.id.smrz_ima_sfzzm:
                imageType = 4;
                if (!isCapturing) {
                    if (hasCameraPermission(this, Manifest.permission.CAMERA)) {
                        new TakePhotoThread().start();
                    } else {
                        ActivityCompat.requestPermissions(NewUIRealNameAU.this,
                                new String[]{Manifest.permission.CAMERA},
                                idCardPermRequest);
                        showCameraPermissionToast();
                    }
                }
                break;
            case R.id.smrz_ima_fm:
                imageType = 3;
                if (!isCapturing) {
                    if (hasCameraPermission(this, Manifest.permission.CAMERA)) {
                        new TakePhotoThread().start();
                    } else {
                        ActivityCompat.requestPermissions(NewUIRealNameAU.this,
                                new String[]{Manifest.permission.CAMERA},
                                idCardPermRequest);
                        showCameraPermissionToast();
                    }
                }
                break;
            case R.id.tv_protocol: {
                // 进入协议页面
                final Intent intent = new Intent(this, UIWVAProtocol.class);
                // UIWVAProtocol receives the page title and the agreement URL under the agent base
                // URL as extras.
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", AppConfig.agentBaseUrl + "html/agreement.html");
                startActivity(intent);
                break;
            }
            case R.id.ll_real_camera_layout: {
                // Resets the stored verification state first when RealNameStateUtils reports that
                // it needs a reset.
                clearCachedRealName();
                if (hasCameraPermission(this, Manifest.permission.CAMERA)) {
                    showIdCardScanDialog();
                } else {
                    // scanRequestCode makes the result callback open the scan dialog once
                    // permission is granted.
                    ActivityCompat.requestPermissions(NewUIRealNameAU.this,
                            new String[]{Manifest.permission.CAMERA},
                            scanRequestCode);
                    showCameraPermissionToast();
                }

                break;
            }
            case R.id.iv_bank_card_cmera: {
                clearCachedRealName();
                if (hasCameraPermission(this, Manifest.permission.CAMERA)) {
                    ScanInfo.scaningBankCard(NewUIRealNameAU.this);
                } else {
                    // bankCardRequestCode makes the result callback start the bank card scan once
                    // permission is granted.
                    ActivityCompat.requestPermissions(NewUIRealNameAU.this,
                            new String[]{Manifest.permission.CAMERA},
                            bankCardRequestCode);
                    showCameraPermissionToast();
                }
                break;
            }
            default:
                break;
        }
    }

    private void clearCachedRealName() {
        if (RealNameStateUtils.needsReset(this)) {
            RealNameStateUtils.reset(this);
        }
    }

    /**
     * Offers two sources for the ID scan: the camera, which passes 0 to ScanInfo.scaningIdCard,
     * and the photo library, which passes 1.
     */
    private void showIdCardScanDialog() {
        idCardDialog = new PhotoChooseDialog(this);
        idCardDialog.setListener(new PhotoChooseDialog.PhotoChooseListener() {

            @Override
            public void onTakePhoto() {
                ScanInfo.scaningIdCard(NewUIRealNameAU.this, 0);
            }

            @Override
            public void onPickFromLibrary() {
                ScanInfo.scaningIdCard(NewUIRealNameAU.this, 1);
            }
        });
        idCardDialog.show();
    }

    /**
     * 提示打开应用权限
     */
    public void showCameraPermissionToast() {
        // Below Android 6.0 no runtime dialog appears, so this toast is the only prompt. From 6.0
        // on, the system dialog serves and nothing is shown here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以下
            Toast.makeText(this, "请打开相机权限", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 判断是否有权限
     *
     * @param context
     * @param permission 权限
     * @return true:已经获取权限
     */
    public static boolean hasCameraPermission(Context context, String permission) {
        // From Android 6.0 on, apps that target 6.0 or later ask the context directly, while older
        // targets go through PermissionChecker, which also reflects app-op settings. Below 6.0
        // only CAMERA is checked, whatever permission is passed in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0及以上需要申请动态权限
            int targetSdkVersion = getTargetSdkVersion(context);
            if (targetSdkVersion >= Build.VERSION_CODES.M) {//targetSdkVersion为6.0及以上
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else {//targetSdkVersion低于6.0时使用兼容类PermissionChecker来判断
                if (PermissionChecker.checkSelfPermission(context, permission)
                        != PermissionChecker.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {//6.0以下版本只判断相机权限
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns 0 when the package cannot be found, which hasCameraPermission treats as a target
     * below 6.0.
     */
    private static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return targetSdkVersion;
    }

    /**
     * Resumes the action that asked, matched by request code. A denial only shows a toast, and
     * codes not issued here go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == idCardPermRequest) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new TakePhotoThread().start();
            } else {
                Toast.makeText(NewUIRealNameAU.this, "请打开应用相机权限", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == scanRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showIdCardScanDialog();
            } else {
                Toast.makeText(NewUIRealNameAU.this, "请打开应用相机权限", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == bankCardRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ScanInfo.scaningBankCard(NewUIRealNameAU.this);
            } else {
                Toast.makeText(NewUIRealNameAU.this, "请打开应用相机权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Confirming starts submitRealName; cancelling only closes the dialog and leaves the form as
     * it is.
     */
    private void showSubmitConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认提交？");
        builder.setMessage("认证信息将用于发放各种活动奖励以及返现奖金，请确认您已正确填写你本人的真实信息。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitRealName();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /* #endregion */

    /* #region additional classes */

    class BranchItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Disables search before the setText below, because the text watcher fires on that write.
         * For a branch name of 10 or more characters no new search runs and the panel stays
         * closed. The row's four fields become the values submitRealName sends.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            branchSearchEnabled = false;
            if (branchItems != null) {
                branchBankName = branchItems.get(position).bankBranchName;
                branchBankNo = branchItems.get(position).bankNo;
                alliedBankCode = branchItems.get(position).alliedBankCode;
                sabkCode = branchItems.get(position).sabkCode;
            }

            // The text shown in the row's tvData view goes into the branch field.
            String text = (String) ((TextView) view.findViewById(R.id.tvData)).getText();
            branchBankEdit.setText(text);
            branchContainer.setVisibility(View.GONE);
            branchListView.setVisibility(View.GONE);
        }
    }

    /* #endregion */

    @Override
    protected void onDestroy() {
        // Closes any progress dialog and drops queued replies so none of them reaches views after
        // destruction. A queued 8467 is filtered instead by the isDestroyed check in the handler.
        CommonUtils.dismissProgressDialog();
        uiHandler.removeMessages(8448);
        uiHandler.removeMessages(8451);
        uiHandler.removeMessages(8452);
        uiHandler.removeMessages(8453);
        uiHandler.removeMessages(8454);
        uiHandler.removeMessages(8455);
        uiHandler.removeMessages(8456);
        uiHandler.removeMessages(8457);
        uiHandler.removeMessages(8464);
        uiHandler.removeMessages(8465);
        uiHandler.removeMessages(8466);
        uiHandler.removeMessages(38912);
        uiHandler.removeMessages(38913);
        super.onDestroy();
    }

    /**
     * Runs after a photo result. On a background thread it decodes the new photo within 770 by
     * 1024, builds a square thumbnail whose side is a sixth of the display height (320 pixels on a
     * 1920-pixel display), and writes a compressed copy under a timestamped name.
     */
    private void compressAndSaveImage() {
        CommonUtils.showProgressDialog(this);
        new Thread(){
            @Override
            public void run() {
                int size = APLike.getDisplayHeight() / 6;
                if (imageType == 2) {

                    Bitmap bitmap0 = ImageCompressor.decodeSampledBitmap(idFrontPath, 770, 1024);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        bitmap0.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    }catch (Exception e){

                    }
                    // For the front photo, the ThumbnailUtils thumbnail is replaced by one sampled
                    // from the file when that succeeds; if sampling throws, the first one stays.
                    thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap0, size, size);
                    try {
                        thumbnailBitmap = BitmapSampler.decodeSampledBitmap(idFrontPath,
                                size, size);
                    }catch(Exception e) {

                    }
                    String tempPath = AppConfig.smrzPicDir + System.currentTimeMillis() + "_c.jpg";
                    ImageCompressor.compressToFile(bitmap0, 200, 400, tempPath);
                    // The photo path now points at the compressed copy, so submission uploads that
                    // file.
                    idFrontPath = tempPath;
                } else if (imageType == 3) {
                    Bitmap bitmap = ImageCompressor.decodeSampledBitmap(coverPicPath, 770, 1024);
                    thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
                    String tempPath = AppConfig.smrzPicDir + System.currentTimeMillis() + "_c.jpg";
                    ImageCompressor.compressToFile(bitmap, 200, 400, tempPath);
                    coverPicPath = tempPath;

                } else if (imageType == 4) {
                    Bitmap bitmap = ImageCompressor.decodeSampledBitmap(idBackPath, 770, 1024);
                    thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
                    String tempPath = AppConfig.smrzPicDir + System.currentTimeMillis() + "_c.jpg";
                    ImageCompressor.compressToFile(bitmap, 200, 400, tempPath);
                    idBackPath = tempPath;
                }
                // 38913 hands the thumbnail to the main thread, where the progress dialog shown
                // above also closes.
                uiHandler.sendEmptyMessage(38913);
            }
        }.start();
    }

    /**
     * Shows the thumbnail in the view that matches imageType. Type 3 has no view here, so its
     * thumbnail is not displayed.
     */
    private void showCapturedImage() {
        if (imageType == 2) {
            idFrontView.setImageBitmap(thumbnailBitmap);
        } else if (imageType == 3) {

        } else if (imageType == 4) {
            idBackView.setImageBitmap(thumbnailBitmap);
        }
    }

    /**
     * Takes all but the last character, asks CommonUtils.getLuhnCheckDigit for the digit that
     * should follow, and accepts only when the last character equals it; a returned 'N' always
     * fails. For an 11-character input, the first 10 go to the helper and the 11th is compared.
     */
    private boolean checkBankCardNumber(final String value) {
        final char checkDigit = CommonUtils.getLuhnCheckDigit(value.substring(0,
                value.length() - 1));
        return checkDigit != 'N'
                && value.charAt(value.length() - 1) == checkDigit;
    }

    /**
     * Prepares the camera intent. A timestamped file under the photo directory, with parent
     * folders created when they do not yet exist, is passed as EXTRA_OUTPUT so the camera writes
     * the full-size photo there.
     */
    private class TakePhotoThread extends Thread {
        @Override
        public void run() {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("android.intent.extra.title", "TakePhoto");
            capturePath = AppConfig.smrzPicDir + System.currentTimeMillis()
                    + ".jpg";
            pendingPhotoPath = capturePath;
            final File file = new File(capturePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!TextUtils.isEmpty(pendingPhotoPath)) {
                intent.putExtra("mime_type", "image/jpeg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                // 拍照请求码
                startActivityForResult(intent, 38400);
                // Set after the launch; onActivityResult clears it for any result, including a
                // cancelled capture.
                isCapturing = true;
            } else {
                CommonUtils.showToast(NewUIRealNameAU.this, "请重试", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Acts only on RESULT_OK. Each such result first goes to realNameHelper for scan handling; a
     * camera result with request code 38400 then stores the photo path under imageType and posts
     * 38912. isCapturing is cleared for any result, so a cancelled capture does not block the next
     * one.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        if (resultCode == RESULT_OK) {
            realNameHelper.dispatchResult(requestCode, intent);

            if (requestCode == 38400) {
                // pendingPhotoPath is set by TakePhotoThread; an empty value asks the user to take
                // the photo again.
                if (TextUtils.isEmpty(pendingPhotoPath)) {
                    CommonUtils.showToast(this,
                            "请重新拍照", Toast.LENGTH_SHORT);
                    return;
                }
                if (imageType == 2) {
                    idFrontPath = pendingPhotoPath;
                    AppConfig.logInfo("idCardPositivePicPath--ZM" + idFrontPath);
                    uiHandler.sendEmptyMessage(38912);
                } else if (imageType == 3) {
                    coverPicPath = pendingPhotoPath;
                    AppConfig.logInfo("idCardPositivePicPath--FM" + idFrontPath);
                    uiHandler.sendEmptyMessage(38912);
                } else if (imageType == 4) {
                    idBackPath = pendingPhotoPath;
                    AppConfig.logInfo("idCardPositivePicPath--FM" + idFrontPath);
                    uiHandler.sendEmptyMessage(38912);
                }
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
        isCapturing = false;
    }
}
