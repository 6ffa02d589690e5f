/*
 * Collects a user's real-name verification data and submits it as one upload: name, ID number,
 * head bank, province, city, branch, card number, mailing address and three ID photos. onCreate
 * builds the views, then starts worker threads that fetch provinces, the bank list and any saved
 * verification data. Each network thread posts a message code to the handler, which runs on the
 * main thread; it clears the loading and requesting guards and dismisses the progress dialog
 * before it fills spinners, fields or the branch list. Picking a province loads its cities. Typing
 * in the branch field searches branches using the chosen codes, and tapping a result stores that
 * branch's codes. A photo tap launches the camera; the result is compressed on a worker thread and
 * shown as a thumbnail. Submit validates the form, asks for confirmation in a dialog and uploads.
 */
package com.telterix.CheersApp.models.realname.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.telterix.CheersApp.models.realname.ui.branch.BranchAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户实名认证
 */
public class UIRealNameAU extends Activity implements OnClickListener {

    /**
     * Static, so every instance of this activity sees the same value. It is set once the camera
     * intent is launched and reset in onActivityResult. While it is true, photo taps start no new
     * camera.
     */
    private static boolean cameraBusy = false;

    private EditText             nameEdit;

    private EditText             idNumberEdit;

    private EditText             addressEdit;

    private TextView             accountNameView;

    private EditText             cardNumEdit;

    private ImageView            idCardFrontView;

    private ImageView            idCardBackView;

    private ImageView            handheldView;

    private CheckBox             agreeCheckBox;

    private Button               submitButton;

    private Button               submitButton2;

    /**
     * Holds one of three things: the camera's output path, the compressed copy written by
     * processPhoto, or the server path from saved data. submitRealName compares it with
     * frontImageUrl to decide whether to send a path or upload a file.
     */
    private String               idCardFrontPath;

    /**
     * Same roles as idCardFrontPath, for the photo shown in idCardBackView; it is compared with
     * backImageUrl on submit.
     */
    private String               idCardBackPath;

    /**
     * Same roles as idCardFrontPath, for the photo shown in handheldView; it is compared with
     * handheldImageUrl on submit.
     */
    private String               handheldPath;

    private Spinner              bankSpinner;

    private Spinner              provinceSpinner;

    private Spinner              citySpinner;

    private FrameLayout          branchPopupLayout;

    private ListView             branchListView;

    private EditText             branchBankEdit;

    /**
     * Filled from the bank-list reply. Bank spinner position p maps to index p - 1, because
     * position 0 is a prompt or the saved name.
     */
    private List<BankVo>         bankList;

    /**
     * Filled from the province reply (parent number empty). The province spinner indexes it at
     * position - 1.
     */
    private List<ProvinceCityVo> provinceList;

    /**
     * Filled from the city reply for the chosen province. The city spinner indexes it at position
     * - 1.
     */
    private List<ProvinceCityVo> cityList;

    private List<BranchVo>       branchList;

    /**
     * Server-side path of the front photo from saved data. A retake does not change it, so when it
     * equals idCardFrontPath no new photo was taken.
     */
    private String               frontImageUrl;

    private String               backImageUrl;

    private String               handheldImageUrl;

    /**
     * When set from saved data, it replaces the prompt as the first province spinner entry.
     */
    private String               provinceName;

    /**
     * Saved or previous city name shown as the first city entry. The province listener clears it
     * so a new province's list starts with the prompt.
     */
    private String               cityName;

    /**
     * Saved head bank name shown as the first bank spinner entry in place of the prompt.
     */
    private String               bankNameText;

    /**
     * Guard checked by loadOrganizations, searchBranchBank, submitRealName and
     * queryRecommenderByIdCard; only the first three set it. The handler clears it on any message,
     * including photo messages.
     */
    private boolean              loading = false;

    /**
     * The codes start as empty strings. TextUtils.isEmpty in validateForm then treats them as not
     * chosen, and searchBranchBank sends empty values.
     */
    private String               bankCode;

    private String               provinceCode;

    private String               cityCode;

    private String               bankName;

    /**
     * Copied from the tapped branch row and sent unchanged on submit.
     */
    private String               alliedBankCode;

    private String               sabkCode;

    private String               branchBankName;

    /**
     * Not set by the constructor or by saved data, so it stays null until a branch row is tapped.
     * validateForm therefore requires a tap in this session.
     */
    private String               branchBankNo;

    /**
     * Set true by a successful city reply and false by a failed one. A true value lets
     * validateForm pass without a city code and lets the branch search run.
     */
    private boolean              cityListLoaded;

    /**
     * Guard used only by loadRealNameInfo, and cleared by any handler message.
     */
    private boolean              requesting;

    /**
     * Set false when a branch row is tapped, which skips the first search path in onTextChanged.
     * The second path, for text under 10 characters, sets it back to true.
     */
    private boolean              branchSelectable;

    /**
     * Set by each photo tap and read again later by onActivityResult, processPhoto's worker thread
     * and showPhoto, which all choose their target by it.
     */
    private int                  photoType;                   //拍照类型 2：smrz_ima_zm 3：smrz_ima_fm 4：smrz_ima_sfzzm

    /**
     * Written on processPhoto's worker thread and read by showPhoto after message 38913 reaches
     * the main thread.
     */
    private Bitmap               photoBitmap;

    /**
     * File the camera is told to write to. onActivityResult copies it into the path field chosen
     * by photoType.
     */
    private String               cameraPath;

    private String               tmpFilePath;

    /**
     * Rows behind the branch ListView. Each branch reply clears and refills it, and a tapped
     * position indexes it directly.
     */
    private List<BranchVo>       branchData;

    /**
     * Sets starting values before onCreate. photoType 2 is the front-photo target by default, and
     * branchSelectable starts true so the first typed branch text can trigger a search.
     */
    public UIRealNameAU() {
        bankCode = "";
        provinceCode = "";
        cityCode = "";
        bankName = "";
        alliedBankCode = "";
        sabkCode = "";
        branchBankName = "";
        cityListLoaded = false;
        requesting = false;
        branchSelectable = true;
        photoType = 2;
        photoBitmap = null;
        tmpFilePath = null;
        branchData = new ArrayList<BranchVo>();
    }

    /**
     * 填充城市的下拉列表
     * 
     * @param mOrganizationList
     */
    protected void fillCitySpinner(List<ProvinceCityVo> mOrganizationList) {
        // Builds the entries from the cityList field, with the saved city name or the "all" prompt
        // at index 0. For example, three cities and no cityName give four entries: "全部" followed
        // by the three names. The city listener relies on that one-slot offset.
        String cities[];
        if (cityList != null && cityList.size() > 0) {
            cities = new String[cityList.size() + 1];
            if (!TextUtils.isEmpty(cityName)) {
                cities[0] = cityName;
            } else {
                cities[0] = "全部";
            }

            for (int i = 0; i < cityList.size(); i++) {
                cities[i + 1] = cityList.get(i).areaName;
            }
        } else {
            // With no cities loaded, the spinner shows only the saved name or the prompt, so every
            // selection is position 0 and the listener ignores it.
            cities = new String[1];
            if (!TextUtils.isEmpty(cityName)) {
                cities[0] = cityName;
            } else {
                cities[0] = "全部";
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
    }

    /**
     * 填充省的下拉列表
     * 
     * @param mOrganizationList
     */
    protected void fillProvinceSpinner(List<ProvinceCityVo> mOrganizationList) {
        // Same layout as the city spinner: the saved province name or the "choose province" prompt
        // at index 0, then each entry of the provinceList field.
        String[] provinces;
        if (provinceList != null && provinceList.size() > 0) {

            provinces = new String[provinceList.size() + 1];
            if (!TextUtils.isEmpty(provinceName)) {
                provinces[0] = provinceName;
            } else {
                provinces[0] = "请选择省";
            }

            for (int i = 0; i < provinceList.size(); i++) {
                provinces[i + 1] = provinceList.get(i).areaName;
            }
        } else {
            provinces = new String[1];
            if (!TextUtils.isEmpty(provinceName)) {
                provinces[0] = provinceName;
            } else {
                provinces[0] = "请选择省";
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, provinces);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceSpinner.setAdapter(adapter);

    }

    /**
     * 填充银行下拉列表
     * 
     * @param mbankList
     */
    protected void fillBankSpinner(List<BankVo> mbankList) {
        // Reads the bankList field. Index 0 is bankNameText when it is set, so a saved bank stays
        // visible until the user picks another one.
        String[] bankNameList;
        if (bankList != null && bankList.size() > 0) {
            bankNameList = new String[bankList.size() + 1];
            if (!TextUtils.isEmpty(bankNameText)) {
                bankNameList[0] = bankNameText;
            } else {
                bankNameList[0] = "请选择总行";
            }

            for (int i = 0; i < bankList.size(); i++) {
                bankNameList[i + 1] = bankList.get(i).bankName;
            }
        } else {
            bankNameList = new String[1];
            if (!TextUtils.isEmpty(bankNameText)) {
                bankNameList[0] = bankNameText;
            } else {
                bankNameList[0] = "请选择总行";
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankNameList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_authentication);

        // Views must exist before the loads below, because their handler replies fill spinners
        // created here. The province load, the bank-list load and the saved-info load then run on
        // separate threads.
        initViews();

        // 省
        loadOrganizations("");

        // 获取银行列表
        loadBankList();

        // Uses the requesting guard rather than loading, so it is not blocked by the province load
        // that has just set loading.
        loadRealNameInfo();
    }

    private void initViews() {
        TextView title = (TextView)findViewById(R.id.h_header_title);
        title.setText(getString(R.string.smrz_titile));
        findViewById(R.id.h_left_tv).setVisibility(View.VISIBLE);// 返回键
        findViewById(R.id.h_left_tv).setOnClickListener(this);
        // Both submit buttons route to onClick. Only one is visible at a time, and the checkbox
        // listener below switches between them.
        submitButton = (Button)findViewById(R.id.smrz_btn_send);
        submitButton.setVisibility(View.GONE);
        submitButton2 = (Button)findViewById(R.id.smrz_btn_send2);
        submitButton2.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
        submitButton2.setOnClickListener(this);

        bankSpinner = (Spinner)findViewById(R.id.real_sp_khh);
        provinceSpinner = (Spinner)findViewById(R.id.real_sp_khh_1);
        citySpinner = (Spinner)findViewById(R.id.real_sp_khh_2);
        branchBankEdit = (EditText)findViewById(R.id.et_branch_bank);

        findViewById(R.id.tv_protocol).setOnClickListener(this);
        agreeCheckBox = (CheckBox)findViewById(R.id.cb);
        // Starts checked, so submitButton is shown and submitButton2 hidden; this overrides the
        // visibility set a few lines above.
        agreeCheckBox.setChecked(true);
        submitButton.setVisibility(View.VISIBLE);
        submitButton2.setVisibility(View.GONE);
        agreeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton2.setVisibility(View.GONE);
                } else {
                    submitButton.setVisibility(View.GONE);
                    submitButton2.setVisibility(View.VISIBLE);
                }
            }
        });
        // 支行Popup
        branchPopupLayout = (FrameLayout)findViewById(R.id.fl_branch_bank);
        branchListView = (ListView)findViewById(R.id.lv_branch_bank);
        // 输入支行名称时搜索支行
        branchBankEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every change of the branch text either searches or, when the field is empty, hides
            // the popup.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // First path: search only when provinces have loaded, a city list has loaded,
                    // and the text was not just written back from a tapped row.
                    if (provinceList != null && cityListLoaded && branchSelectable) {
                        searchBranchBank();
                    }

                    // Second path: text under 10 characters always searches. When the first path
                    // already searched, loading is true and this call does nothing.
                    if (s.length() < 10) {
                        branchSelectable = true;
                        searchBranchBank();
                    }
                } else {
                    branchPopupLayout.setVisibility(View.GONE);
                    branchListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        branchListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting the touch, so the branch list can scroll by
                // itself. Returning false keeps the list's normal touch handling.
                branchListView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // 身份证上面的名字
        nameEdit = (EditText)findViewById(R.id.smrz_name);
        // Runs on both gaining and losing focus and copies the typed name into the account-name
        // view. accountNameView is assigned before any focus change can fire.
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String name = nameEdit.getText().toString();
                accountNameView.setText(name);
            }
        });
        // 账户名字
        accountNameView = (TextView)findViewById(R.id.smrz_khm);
        // 身份证ID号码 ,身份证ID
        idNumberEdit = (EditText)findViewById(R.id.smrz_sfz);
        // 银行卡卡号
        cardNumEdit = (EditText)findViewById(R.id.smrz_card_num);
        // 邮寄地址
        addressEdit = (EditText)findViewById(R.id.smrz_kddz);

        idCardFrontView = (ImageView)findViewById(R.id.smrz_ima_zm);
        idCardBackView = (ImageView)findViewById(R.id.smrz_ima_fm);
        handheldView = (ImageView)findViewById(R.id.smrz_ima_sfzzm);
        idCardBackView.setOnClickListener(this);
        idCardFrontView.setOnClickListener(this);
        handheldView.setOnClickListener(this);

        // Single-entry placeholder adapters until the server lists arrive. Each listener below
        // ignores position 0, so these entries select nothing.
        String[] bankNameList = { "请选择总行" };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankNameList);
        String[] provinceNameList = { "选择省" };
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
            provinceNameList);
        String[] cityNameList = { "全部" };
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
            cityNameList);

        String[] branchNameList = { "请从下拉列表中选择" };
        ArrayAdapter<String> branchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
            branchNameList);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        bankSpinner.setAdapter(adapter);
        provinceSpinner.setAdapter(provinceAdapter);
        citySpinner.setAdapter(cityAdapter);

        // 总行
        bankSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position p picks bankList entry p - 1. For example, position 3 takes
                // bankList.get(2). Without a list, the saved bankCode and bankName stay in place.
                if (position != 0 && bankList != null) {
                    bankCode = bankList.get(position - 1).bankCode;
                    bankName = bankList.get(position - 1).bankName;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        provinceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 is the prompt or saved name, so it leaves the saved provinceCode
                // untouched.
                if (position != 0) {
                    provinceCode = provinceList.get(position - 1).areaNo;
                    // A city set before, picked or saved, belongs to the province picked before.
                    cityCode = "";
                    cityName = null;
                    if (!TextUtils.isEmpty(provinceCode)) {
                        // Requests the cities of this province; the 8453 reply refills the city
                        // spinner. While loading is true the request is skipped, with no message
                        // to the user.
                        loadOrganizations(provinceCode);
                        Log.i("get areaNo", provinceCode);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Takes the city code from cityList at position - 1. If the bank list has not
                // arrived, a toast asks the user to pick a head bank.
                if (position != 0) {
                    cityCode = cityList.get(position - 1).areaNo;
                    if (bankList != null) {
                        if (!TextUtils.isEmpty(bankCode)) {
                        }
                    } else {
                        CommonUtils.showToast(UIRealNameAU.this, "请选择总行", Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // 身份证号
        idNumberEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Fires on both focus gain and focus loss whenever the ID field has text, so
                // leaving the field with a number triggers the recommender query.
                if (!TextUtils.isEmpty(idNumberEdit.getText().toString())) {
                    queryRecommenderByIdCard();
                }
            }
        });

    }

    /**
     * Fetches the user's previously submitted verification data. The reply (8467) fills the form
     * through applyRealNameInfo; a failure (8468) only dismisses the dialog and shows no toast.
     */
    private void loadRealNameInfo() {
        if (!CommonUtils.isNetworkAvailable(UIRealNameAU.this)) {
            CommonUtils.showToast(UIRealNameAU.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            if (!requesting) {
                requesting = true;
                new Thread() {

                    public void run() {
                        try {
                            // The login key goes three ways: as a URL query parameter, as the
                            // loginkey body field, and as postText's key argument.
                            String url = AppConfig.agentBaseUrl + "recommender/getRealNameInfo?loginKey="
                                    + APLike.getLoginKey();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("loginkey", APLike.getLoginKey());

                            String responseStr = HttpUtils.postText(params, APLike.getLoginKey(), url);
                            BankCardResult bankCardInfo = JsonResponseParser.parseBankCardInfo(responseStr);
                            CommonUtils.sendMessage(handler, 8467, bankCardInfo);
                        } catch (Exception err) {
                            CommonUtils.sendMessage(handler, 8468);
                        }
                    }
                }.start();
            } else {
                CommonUtils.showToast(UIRealNameAU.this, getString(R.string.is_sending), Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Runs on the main thread from the handler. responseCode "0" means data is present; any other
     * code shows the server's showMsg. Each text value is applied only when it is non-empty and
     * not the literal text null.
     */
    protected void applyRealNameInfo(BankCardResult bankCardInfo) {
        if (TextUtils.equals(bankCardInfo.responseCode, "0")) {
            BankCardResult.BankCardInfo2 cardInfo = bankCardInfo.data;
            if (cardInfo != null) {
                if (nameEdit != null && !TextUtils.isEmpty(cardInfo.name) && !TextUtils.equals(cardInfo.name, "null"))
                    nameEdit.setText(cardInfo.name);
                if (idNumberEdit != null && !TextUtils.isEmpty(cardInfo.idNumber)
                        && !TextUtils.equals(cardInfo.idNumber, "null"))
                    idNumberEdit.setText(cardInfo.idNumber);
                if (!TextUtils.isEmpty(cardInfo.bankName) && !TextUtils.equals(cardInfo.bankName, "null")) {
                    // bankNameText becomes the first bank spinner entry, and bankCode is set so
                    // validateForm passes without a new pick.
                    bankNameText = cardInfo.bankName;
                    bankName = cardInfo.bankName;
                    bankCode = cardInfo.bankCode;
                    // When the bank list has not arrived yet, the later 8448 reply calls
                    // fillBankSpinner, which then picks up bankNameText.
                    if (bankList != null)
                        fillBankSpinner(bankList);
                }
                if (!TextUtils.isEmpty(cardInfo.provinceName) && !TextUtils.equals(cardInfo.provinceName, "null")) {
                    provinceName = cardInfo.provinceName;
                    provinceCode = cardInfo.provinceCode;
                    // provinceList may still be null here, in which case the spinner shows only
                    // the saved name until the 8451 reply refills it.
                    fillProvinceSpinner(provinceList);
                    // Loads the saved province's cities so a branch search and a city pick can
                    // work. It is skipped if another guarded request is in flight.
                    if (!TextUtils.isEmpty(cardInfo.provinceCode))
                        loadOrganizations(cardInfo.provinceCode);
                }
                if (!TextUtils.isEmpty(cardInfo.cityName) && !TextUtils.equals(cardInfo.cityName, "null")) {
                    // The saved city becomes the first city entry and keeps it when the city reply
                    // refills the list, until the user picks a province.
                    cityName = cardInfo.cityName;
                    cityCode = cardInfo.cityCode;
                    fillCitySpinner(cityList);
                }
                if (accountNameView != null && !TextUtils.isEmpty(cardInfo.accountName)
                        && !TextUtils.equals(cardInfo.accountName, "null"))
                    accountNameView.setText(cardInfo.accountName);
                if (cardNumEdit != null && !TextUtils.isEmpty(cardInfo.cardNum)
                        && !TextUtils.equals(cardInfo.cardNum, "null"))
                    cardNumEdit.setText(cardInfo.cardNum);
                if (addressEdit != null && !TextUtils.isEmpty(cardInfo.address)
                        && !TextUtils.equals(cardInfo.address, "null"))
                    addressEdit.setText(cardInfo.address);
                // The server path is stored both as the remote URL and as the current path. Equal
                // values tell submitRealName to send the path instead of uploading the file again;
                // the image is fetched through the getImg endpoint.
                if (idCardFrontView != null && !TextUtils.isEmpty(cardInfo.frontImageUrl)) {
                    frontImageUrl = cardInfo.frontImageUrl;
                    idCardFrontPath = frontImageUrl;
                    ImageLoader.getInstance().displayImage(
                        AppConfig.agentBaseUrl + "getImg?url=" + cardInfo.frontImageUrl, idCardFrontView);
                }
                if (idCardBackView != null && !TextUtils.isEmpty(cardInfo.backImageUrl)) {
                    backImageUrl = cardInfo.backImageUrl;
                    idCardBackPath = backImageUrl;
                    ImageLoader.getInstance().displayImage(
                        AppConfig.agentBaseUrl + "getImg?url=" + cardInfo.backImageUrl, idCardBackView);
                }
                if (handheldView != null && !TextUtils.isEmpty(cardInfo.handheldImageUrl)) {
                    handheldImageUrl = cardInfo.handheldImageUrl;
                    handheldPath = handheldImageUrl;
                    ImageLoader.getInstance().displayImage(
                        AppConfig.agentBaseUrl + "getImg?url=" + cardInfo.handheldImageUrl, handheldView);
                }
            }
        } else {
            CommonUtils.showToast(UIRealNameAU.this, bankCardInfo.showMsg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Has no guard and no progress dialog, so it runs alongside the province load. Success posts
     * 8448 and failure posts 8449; the request body is an empty map.
     */
    private void loadBankList() {
        if (!CommonUtils.isNetworkAvailable(UIRealNameAU.this)) {
            CommonUtils.showToast(UIRealNameAU.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            new Thread() {

                public void run() {
                    try {
                        String url = AppConfig.agentBaseUrl + "def/getBankList";
                        Map<String, String> params = new HashMap<String, String>();

                        String responseStr = HttpUtils.postText(params, APLike.getLoginKey(), url);
                        BankListVo bankListRespVo = JsonResponseParser.parseBankList(responseStr);
                        CommonUtils.sendMessage(handler, 8448, bankListRespVo);
                    } catch (Exception err) {
                        CommonUtils.sendMessage(handler, 8449);
                    }
                }
            }.start();
        }
    }

    /**
     * An empty parentNo fetches provinces and replies with 8451 (failure 8452). Any other value
     * fetches that province's cities and replies with 8453 (failure 8454).
     */
    private void loadOrganizations(final String parentNo) {
        AppConfig.logInfo("获取省市++++++++++++++++++++");
        if (!CommonUtils.isNetworkAvailable(UIRealNameAU.this)) {
            CommonUtils.showToast(UIRealNameAU.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            // While loading is true the call returns silently. The progress dialog shown here is
            // dismissed by whichever handler message arrives next.
            if (!loading) {
                loading = true;
                CommonUtils.showProgressDialog(UIRealNameAU.this);
                new Thread() {

                    public void run() {
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("parentNo", parentNo);

                            String responseStr = HttpUtils.postText(params, APLike.getLoginKey(),
                                    AppConfig.agentBaseUrl + "def/getOrganizationList");
                            ProvinceListVo provinceCityListRespVo = JsonResponseParser.parseProvinceCityResult(responseStr);
                            if (TextUtils.isEmpty(parentNo))
                                CommonUtils.sendMessage(handler, 8451, provinceCityListRespVo);
                            else {
                                CommonUtils.sendMessage(handler, 8453, provinceCityListRespVo);
                            }
                        } catch (Exception err) {
                            if (TextUtils.isEmpty(parentNo))
                                CommonUtils.sendMessage(handler, 8452);
                            else {
                                CommonUtils.sendMessage(handler, 8454);
                            }
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Searches branches for the chosen bank and area using the typed text. The reply 8455 fills
     * the popup list; a failure posts 8449, the same code as a bank-list failure.
     */
    private void searchBranchBank() {
        if (!CommonUtils.isNetworkAvailable(UIRealNameAU.this)) {
            CommonUtils.showToast(UIRealNameAU.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            if (!loading) {
                loading = true;
                CommonUtils.showProgressDialog(UIRealNameAU.this);
                new Thread() {

                    public void run() {
                        try {
                            Map<String, String> params = new HashMap<String, String>();

                            //获取支行
                            String url = AppConfig.agentBaseUrl + "recommender/getBranchBank";

                            // Read on the worker thread when the request is built, so it holds the
                            // text at that moment, not the text that triggered the search.
                            String searchBankName = branchBankEdit.getText().toString().trim();
                            params.put("bankCode", bankCode);
                            // The area is the city code when one is set; otherwise it falls back
                            // to the province code.
                            if (!TextUtils.isEmpty(cityCode)) {
                                params.put("areaCode", cityCode);
                            } else {
                                params.put("areaCode", provinceCode);
                            }
                            // The head bank name is prefixed to the typed text. For example,
                            // bankName "A银行" plus typed "东区" sends "A银行东区".
                            params.put("bankName", bankName + searchBankName);
                            AppConfig.logInfo("bankName+++" + bankName + searchBankName);
                            String responseStr = HttpUtils.postText(params, APLike.getLoginKey(), url);
                            AppConfig.logInfo("getBranch--rev==" + responseStr);
                            BranchListVo branchListVo = JsonResponseParser.parseBankBranchList(responseStr);
                            CommonUtils.sendMessage(handler, 8455, branchListVo);
                        } catch (Exception err) {
                            AppConfig.logError("getBranch--err==" + err);
                            CommonUtils.sendMessage(handler, 8449);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 验证是否合法
     * 
     * @return 是否通过校验
     */
    private boolean validateForm() {

        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            CommonUtils.showToast(this, "请输入用户名", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(idNumberEdit.getText().toString())) {
            CommonUtils.showToast(this, "请输入身份证号", Toast.LENGTH_SHORT);
            return false;
        }

        if (!IdCardUtils.isValidIdCard(idNumberEdit.getText().toString())) {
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
        // An empty city code is accepted as long as a city list has loaded.
        if (TextUtils.isEmpty(cityCode) && !cityListLoaded) {
            CommonUtils.showToast(this, "请选择省", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(branchBankNo)) {
            CommonUtils.showToast(this, "请选择支行", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(cardNumEdit.getText().toString())) {
            CommonUtils.showToast(this, "请填写银行卡号", Toast.LENGTH_SHORT);
            return false;
        }
        // Reached only with a non-empty card number, which checkBankCardNum needs, because it cuts
        // off the last character.
        if (!checkBankCardNum(cardNumEdit.getText().toString())) {
            CommonUtils.showToast(this, "银行卡号有误", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            CommonUtils.showToast(this, "请填写快递地址", Toast.LENGTH_SHORT);
            return false;
        }
        // The photo paths pass when they hold either a local file or a server path from saved
        // data.
        if (TextUtils.isEmpty(idCardFrontPath)) {
            CommonUtils.showToast(this, "请上传本人正面手持身份证正面照片", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(idCardBackPath)) {
            CommonUtils.showToast(this, "请上传本人身份证正面照片", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(handheldPath)) {
            CommonUtils.showToast(this, "请上传本人身份证背面照片", Toast.LENGTH_SHORT);
            return false;
        }

        if (null != agreeCheckBox && !agreeCheckBox.isChecked()) {
            CommonUtils.showToast(this, "请同意'示例应用用户使用协议'", Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * Sends the form with UploadTool. Photos that were not retaken go as their existing server
     * paths; retaken ones go as file parts. The result or failure comes back as 8457 or 8464.
     */
    private void submitRealName() {
        if (!CommonUtils.isNetworkAvailable(UIRealNameAU.this)) {
            CommonUtils.showToast(UIRealNameAU.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            if (!loading) {
                loading = true;
                CommonUtils.showProgressDialog(UIRealNameAU.this);
                new Thread() {

                    @Override
                    public void run() {
                        try {
                            UploadTool upload = new UploadTool(AppConfig.agentBaseUrl
                                    + "recommender/commitAuthenticationRealName", "", APLike.getLoginKey());

                            // The ID number, card number, address and location stay out of the log.
                            AppConfig.logInfo("name:" + nameEdit.getText().toString()
                                    + "支行名:" + branchBankName
                                    + "bigBanName:" + bankName + "bigbanksencode:" + branchBankNo + "alliedBankCode:"
                                    + alliedBankCode + "sabkCode:" + sabkCode + "proviceCode:" + provinceCode
                                    + "cityCode:" + cityCode);
                            // These fields are sent as text parts. The login key is also passed to
                            // UploadTool's constructor.
                            Map<String, String> textParams = new HashMap<String, String>();
                            textParams.put("loginKey", APLike.getLoginKey());
                            textParams.put("name", nameEdit.getText().toString());
                            textParams.put("identityCardId", idNumberEdit.getText().toString());
                            textParams.put("openBankName", bankName);
                            textParams.put("openBankNo", branchBankNo);
                            textParams.put("alliedBankCode", alliedBankCode);
                            textParams.put("sabkCode", sabkCode);
                            textParams.put("openBankPlaceProvince", provinceCode);
                            textParams.put("openBankPlaceCity", cityCode);
                            textParams.put("branchBankName", branchBankName);
                            textParams.put("bankAccountId", cardNumEdit.getText().toString());
                            textParams.put("postAddress", addressEdit.getText().toString());
                            // Takes areaCode and coordinate from APLike; they are separate from
                            // the bank's province and city codes sent above.
                            textParams.put("areaCode", APLike.getAdress());
                            textParams.put("coordinate", APLike.getLocateData());

                            // 图片未重新拍摄时只提交已有路径，否则上传文件
                            Map<String, String> fileParams = new HashMap<String, String>();
                            // Example: saved front path "p" with no retake means both fields equal
                            // "p", so identityCardFilePath1 is sent as text. After a retake the
                            // field points to a compressed local file, which goes in fileParams as
                            // identityCardFile1.
                            if (TextUtils.equals(frontImageUrl, idCardFrontPath))
                                textParams.put("identityCardFilePath1", frontImageUrl);
                            else
                                fileParams.put("identityCardFile1", idCardFrontPath);
                            // Suffix 2 carries the handheld photo and suffix 3 the back photo,
                            // matching the keys the upload sends.
                            if (TextUtils.equals(handheldImageUrl, handheldPath))
                                textParams.put("identityCardFilePath2", handheldImageUrl);
                            else
                                fileParams.put("identityCardFile2", handheldPath);
                            if (TextUtils.equals(backImageUrl, idCardBackPath))
                                textParams.put("identityCardFilePath3", backImageUrl);
                            else
                                fileParams.put("identityCardFile3", idCardBackPath);

                            upload.setTextParams(textParams);
                            // File parts are attached only when at least one photo was retaken.
                            if (!fileParams.isEmpty()) {
                                upload.setFileParts(fileParams);
                            }

                            UploadTool.ResponseBody responseBody = upload.upload();

                            // HTTP 200 with a body that parses sends 8457. A null body, an "html"
                            // body or any status other than 200 or 504 sends 8464 without a flag;
                            // a parse failure sends flag 100.
                            if (HttpURLConnection.HTTP_OK == responseBody.responseCode) {
                                if (responseBody.responseMsg == null) {
                                    CommonUtils.sendMessage(handler, 8464);
                                } else {
                                    if (responseBody.responseMsg.contains("html")) {
                                        CommonUtils.sendMessage(handler, 8464);
                                    } else {
                                        try {
                                            StringPair result = JsonResponseParser
                                                    .parseBaseResult(responseBody.responseMsg);
                                            CommonUtils.sendMessage(handler, 8457, result);
                                        } catch (Exception e) {
                                            CommonUtils.sendMessage(handler, 8464, 100, null);
                                        }
                                    }
                                }
                            } else if (HttpURLConnection.HTTP_GATEWAY_TIMEOUT == responseBody.responseCode) {
                                // A gateway timeout sends flag 200, which the handler shows as the
                                // no-network message.
                                CommonUtils.sendMessage(handler, 8464, 200, null);
                            } else {
                                CommonUtils.sendMessage(handler, 8464);
                            }
                        } catch (Exception e) {
                            // Any exception before a response, for example while uploading, sends
                            // flag 300.
                            CommonUtils.sendMessage(handler, 8464, 300, null);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Checks loading but does not set it and shows no dialog, so it can overlap a guarded request.
     * Its reply 8465 still clears loading for everyone.
     */
    public void queryRecommenderByIdCard() {
        if (!CommonUtils.isNetworkAvailable(UIRealNameAU.this)) {
            CommonUtils.showToast(UIRealNameAU.this, getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            if (!loading) {
                new Thread() {

                    public void run() {
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("loginkey", APLike.getLoginKey());
                            params.put("identityNo", idNumberEdit.getText().toString());
                            String responseStr = HttpUtils.postText(params, APLike.getLoginKey(), AppConfig.agentBaseUrl
                                    + "recommender/queryRecommenderByICNo");
                            StringPair respVO = JsonResponseParser.parseBaseResult(responseStr);
                            CommonUtils.sendMessage(handler, 8465, respVO);
                        } catch (Exception err) {
                            CommonUtils.sendMessage(handler, 8466);
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each photo view sets photoType (2 front, 3 back view, 4 handheld view) before it
        // launches the camera, because later steps read photoType to pick the target.
        int vId = v.getId();
        switch (vId) {
            case R.id.smrz_ima_zm:
                photoType = 2;
                AppConfig.logInfo("=======启动照相线程2==========" + cameraBusy);
                // 启动照相
                if (!cameraBusy) {
                    // 启动线程拍照
                    (new TakePhotoThread()).start();
                }
                break;
            // Both submit buttons record an analytics event, then validate. Only a form that
            // passes reaches the confirmation dialog.
            case R.id.smrz_btn_send:
            case R.id.smrz_btn_send2:
                // 统计事件
                TCAgent.onEvent(UIRealNameAU.this, "实名认证", "提交");

                // 检查数据
                if (!validateForm())
                    break;

                // 显示确认对话框
                showConfirmDialog();

                // An invalid form breaks out above, so the dialog is never shown for it.
                break;
            case R.id.smrz_ima_sfzzm:
                photoType = 4;
                AppConfig.logInfo("=======启动照相线程2==========" + cameraBusy);
                // 启动照相
                if (!cameraBusy) {
                    // 启动线程拍照
                    (new TakePhotoThread()).start();
                }
                break;
            case R.id.tv_protocol:
                // Opens the agreement page in UIWVAProtocol, passing the title and the page URL as
                // extras.
                Intent intent = new Intent(this, UIWVAProtocol.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", AppConfig.agentBaseUrl + "html/agreement.html");
                startActivity(intent);
                break;
            case R.id.h_left_tv:
                // Records the back event, then closes the screen.
                TCAgent.onEvent(UIRealNameAU.this, "实名认证", "返回");
                finish();
                break;
            case R.id.smrz_ima_fm:
                photoType = 3;
                AppConfig.logInfo("=======启动照相线程1==========" + cameraBusy);
                // 启动照相
                if (!cameraBusy) {
                    // 启动线程拍照
                    (new TakePhotoThread()).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Submission happens only through the positive button. The negative button leaves the form as
     * it is for editing.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认提交？");
        builder.setMessage("认证信息将用于发放各种活动奖励以及返现奖金，请确认您已正确填写你本人的真实信息。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 提交申请
                submitRealName();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }

        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog, then drops queued messages of the listed codes so their
        // results do not update a finished screen. Worker threads can still post later.
        CommonUtils.dismissProgressDialog();
        AppConfig.logError("onDestroy---------uireal---------");
        handler.removeMessages(8457);
        handler.removeMessages(8451);
        handler.removeMessages(8452);
        handler.removeMessages(8453);
        handler.removeMessages(8454);
        handler.removeMessages(8455);
        handler.removeMessages(8456);
        handler.removeMessages(8464);
        handler.removeMessages(8465);
        handler.removeMessages(8466);
        handler.removeMessages(8448);
        handler.removeMessages(38912);// 处理照片
        handler.removeMessages(38913);// 照片处理完毕

        super.onDestroy();
    }

    /**
     * Runs on the main thread after 38912. It shows the progress dialog and moves decoding and
     * compression to a worker thread, which posts 38913 when it is done.
     */
    private void processPhoto() {
        CommonUtils.showProgressDialog(UIRealNameAU.this);
        new Thread() {

            public void run() {
                // The thumbnail side is one sixth of the display height. For example, a 1920 pixel
                // height gives 320 x 320 thumbnails.
                int imgHeight = APLike.getDisplayHeight() / 6;
                //缩略图的边长

                if (photoType == 2) {
                    // Decodes a sampled bitmap from the camera file. The in-memory JPEG at quality
                    // 100 that follows is used only to log the size in KB; for example, 512000
                    // bytes logs 500.
                    Bitmap bitmap = ImageCompressor.decodeSampledBitmap(idCardFrontPath, 770, 1024);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long length = baos.toByteArray().length / 1024;
                    AppConfig.logError("图片大小===============" + String.valueOf(length));
                    //先压缩再剪
                    photoBitmap = ThumbnailUtils.extractThumbnail(bitmap, imgHeight, imgHeight);
                    // Replaces the center-cropped thumbnail with a sampled decode of the same
                    // file. If that throws, the thumbnail from the line above remains.
                    try {
                        // Keeps the value of idCardFrontPath at this point, the camera file,
                        // because the next lines point the field at the compressed copy.
                        photoBitmap = BitmapSampler.decodeSampledBitmap(idCardFrontPath, imgHeight, imgHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Writes a compressed copy to a new timestamped file ending in "_c.jpg" and
                    // points the path at it, so submitRealName uploads the compressed file.
                    String destfile = AppConfig.smrzPicDir + System.currentTimeMillis() + "_c.jpg";
                    ImageCompressor.compressToFile(bitmap, 200, 400, destfile);
                    idCardFrontPath = destfile;
                } else if (photoType == 3) {
                    // Back photo: decode, center-crop thumbnail, compressed copy, then the path
                    // moves to the copy. This follows the front-photo steps without the size log
                    // and the second decode.
                    Bitmap bitmap = ImageCompressor.decodeSampledBitmap(idCardBackPath, 770, 1024);
                    photoBitmap = ThumbnailUtils.extractThumbnail(bitmap, imgHeight, imgHeight);

                    String destfile2 = AppConfig.smrzPicDir + System.currentTimeMillis() + "_c.jpg";
                    ImageCompressor.compressToFile(bitmap, 200, 400, destfile2);
                    idCardBackPath = destfile2;
                } else if (photoType == 4) {
                    // Handheld photo: the same steps as the back photo, applied to handheldPath.
                    Bitmap bitmap = ImageCompressor.decodeSampledBitmap(handheldPath, 770, 1024);

                    photoBitmap = ThumbnailUtils.extractThumbnail(bitmap, imgHeight, imgHeight);

                    String destfile2 = AppConfig.smrzPicDir + System.currentTimeMillis() + "_c.jpg";
                    ImageCompressor.compressToFile(bitmap, 200, 400, destfile2);
                    handheldPath = destfile2;
                }

                handler.sendEmptyMessage(38913);
            }

        }.start();
    }

    // 显示照片
    private void showPhoto() {
        // Sets the new thumbnail on the view chosen by photoType, which still holds the value from
        // the tap that started this photo.
        if (photoType == 2) {
            idCardFrontView.setImageBitmap(photoBitmap);
        } else if (photoType == 3) {
            idCardBackView.setImageBitmap(photoBitmap);

        } else if (photoType == 4) {
            handheldView.setImageBitmap(photoBitmap);
        }
    }

    /**
     * 验证银行卡卡号的校验位
     * 
     * @param cardId
     * @return 是否通过校验
     */
    private boolean checkBankCardNum(String cardId) {
        // Computes the Luhn check digit of all characters except the last and compares it with the
        // last character. For example, "79927398713" has the body "7992739871", whose check digit
        // is 3, so it passes. A returned 'N' fails the number at once.
        char bit = CommonUtils.getLuhnCheckDigit(cardId.substring(0, cardId.length() - 1));

        if (bit == 'N') {
            return false;
        }

        return (cardId.charAt(cardId.length() - 1) == bit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从相机返回后处理照片
        if (resultCode == RESULT_OK) {
            // Only request 38400, the code TakePhotoThread uses, is handled. Without a saved
            // camera path the user is asked to retake the photo.
            switch (requestCode) {
                case 38400:
                    if (TextUtils.isEmpty(cameraPath)) {
                        CommonUtils.showToast(UIRealNameAU.this, "请重新拍照", Toast.LENGTH_SHORT);
                        return;
                    }

                    // Copies the camera file into the path field for photoType, then posts 38912
                    // so processPhoto starts from the handler.
                    if (photoType == 2) {
                        idCardFrontPath = cameraPath;
                        AppConfig.logInfo("idCardPositivePicPath--ZM" + idCardFrontPath);
                        //处理照片
                        handler.sendEmptyMessage(38912);
                    } else if (photoType == 3) {
                        idCardBackPath = cameraPath;
                        AppConfig.logInfo("idCardPositivePicPath--FM" + idCardFrontPath);
                        //处理照片
                        handler.sendEmptyMessage(38912);
                    } else if (photoType == 4) {
                        handheldPath = cameraPath;
                        AppConfig.logInfo("idCardPositivePicPath--FM" + idCardFrontPath);
                        //处理照片
                        handler.sendEmptyMessage(38912);
                    }
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Reset on cancel and on every other result code, so the next photo tap can open the
        // camera.
        cameraBusy = false;
    }

    /**
     * Starts the capture intent. Each photo gets a new timestamped file under the picture
     * directory, and its parent folders are created first. The file's Uri goes in EXTRA_OUTPUT so
     * the camera writes there, and cameraBusy is set once the intent is sent.
     */
    private class TakePhotoThread extends Thread {
        public void run() {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra("android.intent.extra.title", "TakePhoto");

            tmpFilePath = AppConfig.smrzPicDir + System.currentTimeMillis() + ".jpg";
            cameraPath = tmpFilePath;
            AppConfig.logInfo("TakePicture-----tmpFilePath=====" + tmpFilePath);

            File file = new File(tmpFilePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!TextUtils.isEmpty(cameraPath)) {
                camera.putExtra("mime_type", "image/jpeg");
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(camera, 38400);
                cameraBusy = true;
            } else {
                // 拍照异常
                CommonUtils.showToast(UIRealNameAU.this, "请重试", Toast.LENGTH_SHORT);
            }

        }
    }

    // 主线程处理类
    private Handler handler = new Handler() {

        // Every message first clears loading and requesting and dismisses the progress dialog, so
        // any reply, including a photo message, releases both guards.
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            requesting = false;
            CommonUtils.dismissProgressDialog();

            switch (msg.what) {
                // Code "0" stores the banks and rebuilds the spinner, which keeps a saved
                // bankNameText at index 0. A null reply means parsing failed.
                case 8448:// 银行列表
                    BankListVo bankListRespVo = (BankListVo)msg.obj;
                    if (bankListRespVo != null) {
                        if ("0".equals(bankListRespVo.responseCode)) {
                            bankList = bankListRespVo.banks;
                            fillBankSpinner(bankList);
                        } else {
                            CommonUtils.showToast(UIRealNameAU.this, bankListRespVo.showMsg, Toast.LENGTH_SHORT);
                        }
                    } else {
                        CommonUtils.showToast(UIRealNameAU.this, "后台服务异常", Toast.LENGTH_SHORT);
                    }
                    break;
                case 8449:
                    CommonUtils.showToast(UIRealNameAU.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                case 8451:// 省列表
                    ProvinceListVo provinceListRespVo = (ProvinceListVo)msg.obj;
                    // Stores the provinces that the province listener later indexes at position -
                    // 1.
                    if ("0".equals(provinceListRespVo.responseCode)) {
                        provinceList = provinceListRespVo.provinces;
                        fillProvinceSpinner(provinceList);
                    } else {
                        CommonUtils.showToast(UIRealNameAU.this, provinceListRespVo.showMsg, Toast.LENGTH_SHORT);
                    }
                    break;
                case 8452:
                    CommonUtils.showToast(UIRealNameAU.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                case 8453:// 市列表
                    ProvinceListVo cityListRespVo = (ProvinceListVo)msg.obj;
                    // Marks the city list as loaded before storing it, which allows branch
                    // searches and a pass in validateForm without a city code.
                    if ("0".equals(cityListRespVo.responseCode)) {
                        cityListLoaded = true;
                        cityList = cityListRespVo.provinces;
                        fillCitySpinner(cityList);
                    } else {
                        CommonUtils.showToast(UIRealNameAU.this, cityListRespVo.showMsg, Toast.LENGTH_SHORT);
                    }
                    break;
                case 8454:
                    // Marks the city list as not loaded, so validateForm again requires a city
                    // code.
                    cityListLoaded = false;
                    CommonUtils.showToast(UIRealNameAU.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                case 8455:// 支行
                    // Clears branchData and copies each returned branch into it. A non-empty
                    // result shows the popup and an empty one hides it. A new adapter and click
                    // listener are bound on every reply.
                    loading = false;
                    branchData.clear();
                    BranchListVo branchListVo = (BranchListVo)msg.obj;
                    AppConfig.logInfo("getBranch--result==" + branchListVo);
                    branchList = branchListVo.branches;
                    if (branchList != null && branchList.size() > 0) {
                        AppConfig.logInfo("进来了、、、、、、、、、、、、、");
                        branchPopupLayout.setVisibility(View.VISIBLE);
                        branchListView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < branchList.size(); i++) {
                            branchData.add(branchList.get(i));
                            AppConfig.logInfo("branchesList.get(i)=====" + branchList.get(i).bankBranchName);
                        }
                    } else {
                        branchPopupLayout.setVisibility(View.GONE);
                        branchListView.setVisibility(View.GONE);
                    }

                    BranchAdapter adapter = new BranchAdapter(UIRealNameAU.this, branchData);//新建一个适配器
                    branchListView.setAdapter(adapter);//绑定一个适配器
                    branchListView.setOnItemClickListener(new BranchItemClickListener());

                    break;
                case 8456:
                    CommonUtils.showToast(UIRealNameAU.this, "请求异常", Toast.LENGTH_SHORT);
                    break;
                // Handles the submit result, where first is the code and second the server
                // message.
                case 8457:

                    // 提交实名认证的结果
                    StringPair modifyResp = (StringPair)msg.obj;
                    // 0-提交成功，可以正常显示
                    if ("0".equals(modifyResp.first)) {
                        // Marks the app-wide status as under review, then closes the screen.
                        APLike.realNameStatus = "AUDITING";
                        CommonUtils.showToast(UIRealNameAU.this, "资料提交成功，请耐心等待管理员审核", Toast.LENGTH_LONG);
                        finish();
                    } else {
                        // 信息提交有误
                        CommonUtils.showToast(UIRealNameAU.this, modifyResp.second, Toast.LENGTH_SHORT);
                    }
                    break;
                case 8466:
                    CommonUtils.showToast(UIRealNameAU.this, "后台认证身份请求异常", Toast.LENGTH_SHORT);
                    break;
                case 8465:
                    StringPair statusVo = (StringPair)msg.obj;
                    // Code "0" needs no action; any other code shows the server message.
                    if ("0".equals(statusVo.first)) {

                    } else {
                        CommonUtils.showToast(UIRealNameAU.this, statusVo.second, Toast.LENGTH_SHORT);
                    }
                    break;
                case 8467:// 已有的实名信息
                    BankCardResult realNameInfo = (BankCardResult)msg.obj;
                    // A null reply means the saved data could not be parsed, so the form stays
                    // empty.
                    if (realNameInfo == null) {
                        CommonUtils.showToast(UIRealNameAU.this, "后台服务异常", Toast.LENGTH_SHORT);
                        break;
                    }
                    // A reply that arrives after the screen is destroyed fills nothing and starts no
                    // city load, whose progress dialog would need a live window.
                    if (!isDestroyed())
                        applyRealNameInfo(realNameInfo);
                    break;
                case 8468:
                    // The dialog was already dismissed at the top of handleMessage, so a failed
                    // saved-data load ends silently.
                    CommonUtils.dismissProgressDialog();
                    break;
                case 8464:// 服务返回状态码 非200
                    // arg1 carries the flag set in submitRealName: 100 for a parse failure, 200
                    // for a gateway timeout, 300 for an exception. Any other value gets the
                    // generic message.
                    int flag = msg.arg1;
                    if (100 == flag) {
                        CommonUtils.showToast(UIRealNameAU.this, "服务端异常", Toast.LENGTH_SHORT);

                    } else if (200 == flag) {

                        CommonUtils.showToast(UIRealNameAU.this, getString(R.string.no_net), Toast.LENGTH_SHORT);

                    } else if (300 == flag) {
                        CommonUtils.showToast(UIRealNameAU.this, "系统连接异常，请稍后重试", Toast.LENGTH_SHORT);

                    }
                    else {
                        CommonUtils.showToast(UIRealNameAU.this, "系统连接异常，请稍后重试", Toast.LENGTH_SHORT);
                    }
                    break;
                case 38913:// 完成照片处理

                    // Photo processing is done, so the thumbnail can be shown on the main thread.
                    showPhoto();
                    break;

                case 38912:// 处理照片

                    // Posted by onActivityResult once the camera path is stored in the chosen
                    // field.
                    processPhoto();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * ListView的item点击监听内部类
     */
    class BranchItemClickListener implements OnItemClickListener {

        /**
         * Runs when a branch row is tapped. It clears branchSelectable before the name is written
         * back, so that text change skips the first search path in onTextChanged.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            branchSelectable = false;
            if (branchData != null) {
                // Copies the branch name, bank number and the two codes from the tapped row;
                // submitRealName sends all four.
                branchBankName = branchData.get(position).bankBranchName;
                branchBankNo = branchData.get(position).bankNo;
                alliedBankCode = branchData.get(position).alliedBankCode;
                sabkCode = branchData.get(position).sabkCode;
            }
            // 拿到每项的字符串
            TextView item = (TextView)view.findViewById(R.id.tvData);
            // Takes the row's displayed text from tvData, writes it into the branch field and
            // hides the popup.
            String str = (String)item.getText();

            // 回填选中的支行
            branchBankEdit.setText(str);
            branchPopupLayout.setVisibility(View.GONE);
            branchListView.setVisibility(View.GONE);
        }
    }

}
