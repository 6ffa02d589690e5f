/*
 * Turns JSON response strings from the server into the app's response model objects, with one
 * static method per response type. Most responses share an envelope of responseCode, showMsg and
 * content: the methods copy code and message first, and many read content only when the code means
 * success. Success is "0" for some methods and "0000" for parseRecommendStats and
 * parseCommissionResult. Failure handling differs by method. Some wrap JSONException in
 * MyException, some catch every Exception and return the partly filled object, and some let a
 * NullPointerException from a missing content reach the caller. parseImagePathResults keeps its
 * result in static fields; the others hold no state.
 */
package com.telterix.CheersApp.bases.utils;

import android.util.Log;

import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.response.StringPair;
import com.telterix.CheersApp.bases.upgrade.model.UpdateInfo;
import com.telterix.CheersApp.models.home.network.respmodel.MainGNInfo;
import com.telterix.CheersApp.models.home.network.respmodel.MainGroupInfo;
import com.telterix.CheersApp.models.home.network.respmodel.MainInfoResult;
import com.telterix.CheersApp.models.home.network.respmodel.MainItemInfo;
import com.telterix.CheersApp.models.home.network.respmodel.MatterContent;
import com.telterix.CheersApp.models.home.network.respmodel.MatterResult;
import com.telterix.CheersApp.models.home.network.respmodel.NoticeListResult;
import com.telterix.CheersApp.models.home.network.respmodel.NoticeListVO;
import com.telterix.CheersApp.models.partner.network.respmodel.AddressInfo;
import com.telterix.CheersApp.models.partner.network.respmodel.BankInfo;
import com.telterix.CheersApp.models.partner.network.respmodel.CategoryInfo;
import com.telterix.CheersApp.models.partner.network.respmodel.DiscipleGroup;
import com.telterix.CheersApp.models.partner.network.respmodel.DiscipleInfo;
import com.telterix.CheersApp.models.partner.network.respmodel.PartnerDetail;
import com.telterix.CheersApp.models.partner.network.respmodel.ShopDetail;
import com.telterix.CheersApp.models.partner.network.respmodel.ShopInfo;
import com.telterix.CheersApp.models.personalcenter.network.respmodel.TextBundle;
import com.telterix.CheersApp.models.realname.data.entity.BankAccountInfo;
import com.telterix.CheersApp.models.realname.data.entity.BankCardResult;
import com.telterix.CheersApp.models.realname.data.entity.BankListVo;
import com.telterix.CheersApp.models.realname.data.entity.BankVo;
import com.telterix.CheersApp.models.realname.data.entity.BranchListVo;
import com.telterix.CheersApp.models.realname.data.entity.BranchVo;
import com.telterix.CheersApp.models.realname.data.entity.ProvinceCityVo;
import com.telterix.CheersApp.models.realname.data.entity.ProvinceListVo;
import com.telterix.CheersApp.models.recommendregister.result.RecommendResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser {
    /**
     * Replaced with a new empty MainItemInfo at the start of each parseImagePathResults parse.
     */
    private static MainItemInfo lastItem;

    /**
     * Holds the list returned by parseImagePathResults. It is replaced only after the input parses
     * as an array, so input that is not an array returns the previous call's list, or null if no
     * call has got that far; a failure partway through returns the items added before it.
     */
    private static List<MainItemInfo> itemList ;


    /**
     * Reads responseCode and showMsg, and on "0" also loginKey and userType from content.
     * Malformed JSON becomes MyException "E00".
     */
    public static TextBundle parseLoginResult(String json) throws MyException {
        TextBundle temp = new TextBundle();
        try {
            JSONObject dataJson = new JSONObject(json);
            temp.responseCode = dataJson.optString("responseCode");
            temp.showMsg = dataJson.optString("showMsg");
            // Any code other than "0" leaves loginKey and userType unset.
            if ("0".equals(temp.responseCode)) {
                // optJSONObject returns null when content is missing or not an object; the next
                // line then throws NullPointerException, which the JSONException catch does not
                // handle, so it reaches the caller.
                JSONObject subJson = dataJson.optJSONObject("content");
                temp.loginKey = subJson.optString("loginKey");
                temp.userType = subJson.optString("userType");
            }
        } catch (JSONException e) {
            throw new MyException("E00", "");
        }
        return temp;
    }

    /**
     * Fills the home summary from content when responseCode is "0". Any exception, including a
     * missing content object or backlog array, is swallowed, so the caller receives the code and
     * message with later fields possibly unset.
     */
    public static MainInfoResult parseHomeInfo(String json) {
        MainInfoResult info = new MainInfoResult();
        ArrayList<MainGNInfo> list = new ArrayList<MainGNInfo>();

        try{
            JSONObject dataJson = new JSONObject(json);
            info.responseCode = dataJson.optString("responseCode");
            info.showMsg = dataJson.optString("showMsg");
            if ("0".equals(info.responseCode)) {
                JSONObject contentJson = dataJson.getJSONObject("content");
                info.subCount = contentJson.optString("subCount");
                info.audiRejectReason = contentJson.optString("audiRejectReason");
                // The key is realNamestatus with a lower-case s; trim on this literal changes
                // nothing.
                info.realNameStatus = contentJson.optString("realNamestatus" .trim());
                info.recommenderSwitch = contentJson.optString("recommenderSwitch".trim());
                info.menuAddress = contentJson.optString("menuAddress");
                info.homeUpdateTime = contentJson.optString("homeUpdateTime");
                info.riskSwitch = contentJson.optString("riskSwitch");
                info.guideSwitch = contentJson.optString("guideSwitch");
                info.guideUpdateTime = contentJson.optString("guideUpdateTime");
                info.guideUrl = contentJson.optString("guideUrl");
                JSONArray array = contentJson.getJSONArray("backlog");
                for(int i = 0; i < array.length(); i++) {
                    // An element that is not an object throws ClassCastException here, which the
                    // catch below swallows, leaving info.list unset.
                    JSONObject subJson = (JSONObject)array.opt(i);
                    MainGNInfo temp = new MainGNInfo();

                    temp.content = subJson.optString("backlogContent");
                    temp.count = subJson.optString("backlogCount");
                    temp.url = subJson.optString("backlogUrl");
                    list.add(temp);
                }
                // Assigned only after every backlog entry has parsed, so info.list is either
                // complete or left as it was.
                info.list = list;
            }
        } catch (Exception e) {

        }
        return info;
    }

    /**
     * Expects a top-level array rather than the response envelope. Each element maps cm to icon,
     * the pm string array to tags, token to name and url to url.
     */
    public static List<MainItemInfo> parseImagePathResults(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            itemList = new ArrayList<>();
            lastItem = new MainItemInfo();
            for (int i = 0; i < jsonArray.length(); i++) {
                MainItemInfo mainItemInfo = new MainItemInfo();
                Object object = jsonArray.get(i);
                JSONObject jsonObject = (JSONObject) object;
                mainItemInfo.icon = jsonObject.getString("cm");
                JSONArray array = jsonObject.getJSONArray("pm");
                for (int p = 0; p < array.length(); p++) {
                    // A pm element that is not a string throws ClassCastException and ends the
                    // parse, keeping the items already added.
                    mainItemInfo.tags.add((String) array.get(p));
                }
                mainItemInfo.name = jsonObject.getString("token");
                mainItemInfo.url = jsonObject.getString("url");
                // desc "1" matches the convention noted in parseHomeBanners, where "0" marks home
                // banners and "1" function icons.
                mainItemInfo.desc = "1";
                itemList.add(mainItemInfo);

            }
        }catch (Exception e){
            AppConfig.logError("parseImagePathResult--err"+e);

        }
        return itemList;
    }

    /**
     * Reads notices from a content array when responseCode is "0"; any exception is swallowed and
     * leaves list unset.
     */
    public static NoticeListResult parseNoticeList(String json) {
        NoticeListResult noticeListResult= new NoticeListResult();
        List<NoticeListVO> list=new ArrayList<NoticeListVO>();
        NoticeListVO temp;
        try {
            JSONObject dataJson = new JSONObject(json);
            noticeListResult.code = dataJson.optString("responseCode");
            noticeListResult.message = dataJson.optString("showMsg");
            if ("0".equals(noticeListResult.code)) {
                JSONArray arr= dataJson.optJSONArray("content");
                for(int i=0;i<arr.length();i++){
                    JSONObject jsonObject= (JSONObject) arr.opt(i);
                    temp=new NoticeListVO();
                    // optString returns "" for a missing id, and parseInt("") throws
                    // NumberFormatException; the catch then drops the whole list, not only that
                    // notice.
                    temp.orderId= Integer.parseInt(jsonObject.optString("id"));
                    temp.time=jsonObject.optString("createTime");
                    temp.title=jsonObject.optString("title");
                    temp.level=jsonObject.optString("level");
                    temp.type=jsonObject.optString("type");
                    list.add(temp);
                }
                noticeListResult.list=list;
            }
        } catch (Exception e) {
        }
        return noticeListResult;
    }

    public static ProvinceListVo parseProvinceCityResult(String json) {
        ProvinceListVo provinceOrCityVOResult = new ProvinceListVo();
        ProvinceCityVo temp;
        List<ProvinceCityVo> list = new ArrayList<ProvinceCityVo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            provinceOrCityVOResult.responseCode = jsonObject.optString("responseCode");
            provinceOrCityVOResult.showMsg = jsonObject.optString("showMsg");
            if ("0".equals(provinceOrCityVOResult.responseCode)) {
                JSONArray jsonArray = jsonObject.getJSONArray("content");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject gives null for a non-object element, so the following read
                    // throws NullPointerException; the catch logs it and provinces is left
                    // unassigned.
                    JSONObject audi = jsonArray.optJSONObject(i);
                    temp = new ProvinceCityVo();
                    temp.areaName = audi.optString("name");
                    temp.areaNo = audi.optString("code");
                    list.add(temp);
                }
            }
            // Runs for any response code, so a non-"0" response yields an empty provinces list
            // rather than null, as long as nothing above threw.
            provinceOrCityVOResult.provinces = list;
        } catch (Exception e) {
            AppConfig.logInfo("ProvinceVoOrCityVOResult--err==" + e);
        }
        return provinceOrCityVOResult;
    }

    public static BankListVo parseBankList(String json) {
        BankListVo bankListVo = new BankListVo();
        BankVo temp;
        List<BankVo> list = new ArrayList<BankVo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            bankListVo.responseCode = jsonObject.optString("responseCode");
            bankListVo.showMsg = jsonObject.optString("showMsg");
            if ("0".equals(bankListVo.responseCode)) {
                JSONArray jsonArray = jsonObject.optJSONArray("content");
                // A missing content array skips the loop and gives an empty list.
                if ("0".equals(bankListVo.responseCode) && jsonArray != null)
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject audi = jsonArray.optJSONObject(i);
                        temp = new BankVo();
                        temp.bankCode = audi.optString("bankCode");
                        temp.bankName = audi.optString("bankName");
                        list.add(temp);
                    }

            }
            // Assigned for every parsed response, so banks is empty rather than null when the code
            // is not "0".
            bankListVo.banks = list;
        } catch (Exception e) {

        }
        return bankListVo;
    }

    /**
     * Expects a bare array of branch objects without an envelope. The keys code, name,
     * clearingBankCode and providerCode map to alliedBankCode, bankBranchName, sabkCode and
     * bankNo.
     */
    public static BranchListVo parseBankBranchList(String json) {
        BranchListVo bankBranchListVo = new BranchListVo();
        BranchVo temp;
        List<BranchVo> list = new ArrayList<BranchVo>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray != null)
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject audi = jsonArray.optJSONObject(i);
                    temp = new BranchVo();
                    temp.alliedBankCode = audi.optString("code");
                    temp.bankBranchName = audi.optString("name");
                    temp.sabkCode = audi.optString("clearingBankCode");
                    temp.bankNo = audi.optString("providerCode");
                    AppConfig.logError("bankVo.bankBranchName+++++++++++" + temp.bankBranchName);
                    list.add(temp);
                }

            // Assigned only when the loop completes, so an exception leaves branches unset.
            bankBranchListVo.branches = list;
            AppConfig.logError("list+++++++++++" + list.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bankBranchListVo;
    }


    public static RecommendResult parseRecommenderResult(String json) {
        RecommendResult info = new RecommendResult();
        try {
            JSONObject dataJson = new JSONObject(json);
            info.responseCode = dataJson.optString("responseCode");
            info.errmsg = dataJson.optString("showMsg");
            // A non-success code returns only responseCode and errmsg.
            if (!"0".equals(info.responseCode)) return info;
            // A missing content object leads to a NullPointerException on the next line, which the
            // JSONException catch does not stop.
            JSONObject content = dataJson.optJSONObject("content");
            info.recommenderNo = content.optString("recommenderNo");
            info.url = content.optString("url");
        } catch (JSONException e) {
        }
        return info;
    }

    /**
     * Reads content without checking responseCode. Any exception is swallowed, so a missing
     * content object leaves checkStatus, updatePath and description unset while resultCode and
     * message are kept.
     */
    public static UpdateInfo parseUpgradeInfo(String json) {
        UpdateInfo temp = new UpdateInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            temp.resultCode = jsonObject.optString("responseCode");
            temp.message = jsonObject.optString("showMsg");
            JSONObject content = jsonObject.optJSONObject("content");
            temp.checkStatus = content.optString("checkStatus");
            temp.updatePath = content.optString("updatePath");
            temp.description = content.optString("description");

        } catch (Exception e) {

        }
        return temp;
    }

    /**
     * Unlike most methods here, it uses getString for responseCode and showMsg, so a missing key
     * throws and the object comes back with every field unset. Each list entry maps id to name,
     * picAddress to url and picUrl to icon.
     */
    public static MainGroupInfo parseHomeBanners(String json){
        MainItemInfo mainItemInfo = null;
        MainGroupInfo mainGroupInfo = new MainGroupInfo();
        List<MainItemInfo> items = new ArrayList<MainItemInfo>();
        try {
            JSONObject dataJson = new JSONObject(json);
            mainGroupInfo.responseCode = dataJson.getString("responseCode");
            mainGroupInfo.showMsg = dataJson.getString("showMsg");
            if ("0".equals(mainGroupInfo.responseCode)) {
                JSONObject itemJSON = dataJson.optJSONObject("content");
                mainGroupInfo.updateTime = itemJSON.optString("updateTime");
                JSONArray jsonArray = itemJSON.optJSONArray("list");
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = (JSONObject) jsonArray.opt(i);

                    mainItemInfo = new MainItemInfo();
                    mainItemInfo.name = obj.optString("id");
                    mainItemInfo.url = obj.optString("picAddress");
                    mainItemInfo.icon = obj.optString("picUrl");
                    mainItemInfo.desc = "0";// 0-表示首页轮播图，1-功能图标

                    items.add(mainItemInfo);
                }
                // Set only after the whole list has parsed; a missing content or list throws
                // inside the try and leaves items unset.
                mainGroupInfo.items = items;
            }
        }catch (Exception e){
        }
        return mainGroupInfo;
    }

    /**
     * Parses only the envelope: first holds responseCode and second holds showMsg. Input that is
     * not a JSON object becomes MyException "E00".
     */
    public static StringPair parseBaseResult(String json) throws MyException {
        StringPair info = new StringPair();
        try {
            JSONObject dataJson = new JSONObject(json);
            info.first = dataJson.optString("responseCode");
            info.second = dataJson.optString("showMsg");
        } catch (JSONException e) {
            throw new MyException("E00", "");
        }
        return info;
    }

    /**
     * Reads responseCode and showMsg, and on "0" also accountAmount and "SubCount", capital S,
     * from content.
     */
    public static BankAccountInfo parseAccountInfo(String json) throws MyException {
        BankAccountInfo info = new BankAccountInfo();
        BankAccountInfo.BankDetail detail = new BankAccountInfo.BankDetail();
        try {
            JSONObject dataJson = new JSONObject(json);
            info.responseCode = dataJson.optString("responseCode");
            info.showMsg = dataJson.optString("showMsg");
            if (!"0".equals(info.responseCode)) return info;
            // A missing content object makes the next line throw NullPointerException, which
            // passes the JSONException catch and reaches the caller.
            JSONObject contentJson = dataJson.optJSONObject("content");
            detail.accountAmount = contentJson.optString("accountAmount");
            detail.subCount = contentJson.optString("SubCount");
            info.content = detail;
        } catch (JSONException e) {
            throw new MyException("E00", "");
        }
        return info;
    }

    public static BankCardResult parseBankCardInfo(String json) throws MyException {
        BankCardResult cardResult = new BankCardResult();
        BankCardResult.BankCardInfo2 cardInfo2 = new BankCardResult.BankCardInfo2();
        try {
            JSONObject dataJson = new JSONObject(json);
            cardResult.responseCode = dataJson.optString("responseCode");
            cardResult.showMsg = dataJson.optString("showMsg");
            if (!"0".equals(cardResult.responseCode)) return cardResult;
            JSONObject contentJSON = dataJson.optJSONObject("content");
            // Chained assignment fills two fields from one key: bankAccountId goes to
            // bankAccountId and cardNum, identityCardFile1 to frontImageUrl and idCardFront,
            // identityCardFile2 to handheldImageUrl and idCardBack, identityCardId to
            // identityCardId and idNumber, and postAddress to postAddress and address.
            cardInfo2.bankAccountId = cardInfo2.cardNum = contentJSON.optString("bankAccountId");
            cardInfo2.frontImageUrl = cardInfo2.idCardFront = contentJSON.optString("identityCardFile1");
            cardInfo2.handheldImageUrl = cardInfo2.idCardBack = contentJSON.optString("identityCardFile2");
            // identityCardFile3 fills only backImageUrl.
            cardInfo2.backImageUrl = contentJSON.optString("identityCardFile3");
            cardInfo2.identityCardId = cardInfo2.idNumber = contentJSON.optString("identityCardId");
            cardInfo2.name = contentJSON.optString("name");
            cardInfo2.bankName = contentJSON.optString("bankName");
            cardInfo2.openBankName = contentJSON.optString("openBankName");
            cardInfo2.openBankNo = contentJSON.optString("openBankNo");
            cardInfo2.cityCode = contentJSON.optString("openBankPlaceCity");
            cardInfo2.cityName = contentJSON.optString("openBankPlaceCityNM");
            cardInfo2.provinceCode = contentJSON.optString("openBankPlaceProvince");
            cardInfo2.provinceName = contentJSON.optString("openBankPlaceProvinceNM");
            cardInfo2.postAddress = cardInfo2.address = contentJSON.optString("postAddress");

            cardResult.data = cardInfo2;

        } catch (JSONException e) {
            throw new MyException("E00", "");
        }

        return cardResult;
    }

    /**
     * The son object fills levelOne and the grandson object fills levelTwo, each with its
     * recommenderNo, count and rebate.
     */
    public static PartnerDetail parseRecommendStats(String json) throws MyException {
        PartnerDetail info = new PartnerDetail();
        PartnerDetail.PartnerData data = new PartnerDetail.PartnerData();
        PartnerDetail.PartnerData.Summary levelOne = new PartnerDetail.PartnerData.Summary();
        PartnerDetail.PartnerData.Counts levelTwo = new PartnerDetail.PartnerData.Counts();
        try {
            JSONObject dataJson = new JSONObject(json);
            info.code = dataJson.optString("responseCode");
            info.message = dataJson.optString("showMsg");
            // Success here is "0000", not the "0" used by the login and account parsers.
            if (!"0000".equals(info.code)) return info;
            JSONObject contentjOSN = dataJson.optJSONObject("content");
            // If son or grandson is missing, the reads below throw NullPointerException, which is
            // not caught and reaches the caller.
            JSONObject grandson = contentjOSN.optJSONObject("grandson");
            JSONObject son = contentjOSN.optJSONObject("son");

            levelOne.recommenderNo = son.optString("recommenderNo");
            levelOne.count = son.optString("count");
            levelOne.rebate = son.optString("rebate");

            levelTwo.recommenderNo = grandson.optString("recommenderNo");
            levelTwo.count = grandson.optString("count");
            levelTwo.rebate = grandson.optString("rebate");

            data.levelOne = levelOne;
            data.levelTwo = levelTwo;
            info.data = data;
        } catch (JSONException e) {
            throw new MyException("E00", "");
        }
        return info;
    }

    /**
     * Reads isAllowed from the top level and isWhiteList from content without checking
     * responseCode. A missing content object is caught and printed, so code, message and isAllowed
     * are set but shop is not.
     */
    public static ShopDetail parseWhiteListResult(String json) throws MyException {
        ShopDetail shopDetail = new ShopDetail();
        ShopInfo shopInfo = new ShopInfo();
        try {
            JSONObject dataJson = new JSONObject(json);
            shopDetail.setCode(dataJson.optString("responseCode"));
            shopDetail.setMessage(dataJson.optString("showMsg"));
            shopDetail.setIsAllowed(dataJson.optString("isAllowed"));
            JSONObject contentjOSN = dataJson.getJSONObject("content");
            shopInfo.setIsWhiteList(contentjOSN.optString("isWhiteList"));
            shopDetail.setShop(shopInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shopDetail;
    }

    public static CategoryInfo parseStringListResult(String json) throws MyException {
        CategoryInfo info = new CategoryInfo();
        List<String> labels = new ArrayList<>();
        try {
            JSONObject dataJson = new JSONObject(json);
            info.setCode(dataJson.optString("responseCode"));
            info.setMessage(dataJson.optString("showMsg"));
            // content is read back as text and parsed again as an array, so this works whether the
            // server sends an array or a string holding one; a missing content gives an empty
            // string, which fails to parse and raises MyException.
            JSONArray array = new JSONArray(dataJson.optString("content"));
            for (int i = 0; i < array.length(); i++) {
                // optString turns non-string elements into text, so 5 becomes "5".
                labels.add(array.optString(i));
            }
            info.setLabels(labels);

        } catch (JSONException e) {
            throw new MyException("字符串解析错误", "");
        }
        return info;
    }

    /**
     * Reads responseCode and showMsg, and on "0000" also the four commission amounts from
     * content.
     */
    public static BankInfo parseCommissionResult(String json) throws MyException {
        BankInfo info = new BankInfo();
        AddressInfo addressInfo = new AddressInfo();
        try {
            JSONObject dataJson = new JSONObject(json);
            info.setCode(dataJson.optString("responseCode"));
            info.setMessage(dataJson.optString("showMsg"));
            if (!"0000".equals(info.getCode())) return info;
            // A missing content object makes the next line throw NullPointerException, which the
            // JSONException catch does not handle.
            JSONObject contentjOSN = dataJson.optJSONObject("content");
            addressInfo.setTotal(contentjOSN.optString("total"));
            addressInfo.setCustomerCommission(contentjOSN.optString("customerCommission"));
            addressInfo.setProductCommission(contentjOSN.optString("productCommission"));
            addressInfo.setRecommenderCommission(contentjOSN.optString("recommenderCommission"));
            info.setAddress(addressInfo);

        } catch (JSONException e) {
            // JSON errors are printed instead of raised as MyException, so the caller gets
            // whatever was set before the failure.
            e.printStackTrace();
        }
        return info;
    }

    /**
     * An empty content array returns early, before setMembers, so members is not assigned in that
     * case.
     */
    public static DiscipleGroup parseSubordinateList(String json) throws MyException {
        DiscipleGroup discipleGroup = new DiscipleGroup();
        DiscipleInfo discipleInfo;
        List<DiscipleInfo> list = new ArrayList<DiscipleInfo>();
        try {
            JSONObject dataJson = new JSONObject(json);
            discipleGroup.setCode(dataJson.optString("responseCode"));
            // isAllowed is read from the top level of the response, beside responseCode.
            discipleGroup.setIsAllowed(dataJson.optString("isAllowed"));
            discipleGroup.setMessage(dataJson.optString("showMsg"));
            // content is reparsed from its text form as in parseStringListResult; a missing
            // content, or one that is not an array, becomes MyException "E00".
            JSONArray array = new JSONArray(dataJson.optString("content"));
            if (array.length() == 0)
                return discipleGroup;
            for (int i = 0; i < array.length(); i++) {
                discipleInfo = new DiscipleInfo();
                // getJSONObject throws for a non-object element, which also ends in MyException
                // "E00".
                JSONObject data = array.getJSONObject(i);
                String phoneNo = data.optString("phoneNo");
                String recommendNo = data.optString("recommenderNo");
                String name = data.optString("recommenderName");
                String sonCount = data.optString("subCount");
                String customerCount = data.optString("customerCount");
                Log.e("fk", "phoneNo==" + phoneNo);
                discipleInfo.setPhone(phoneNo);
                discipleInfo.setRecommenderNo(recommendNo);
                discipleInfo.setName(name);
                // customerCount becomes the merchant count and subCount the disciple count.
                discipleInfo.setMerchantCount(customerCount);
                discipleInfo.setDiscipleCount(sonCount);
                list.add(discipleInfo);

            }
            discipleGroup.setMembers(list);

        } catch (JSONException e) {
            throw new MyException("E00", "");
        }

        return discipleGroup;
    }



    /**
     * Same layout as the home response, plus audiRejectReason and realNamestatus in content.
     * matterResult.content is set only after the backlog loop completes, so any failure leaves it
     * null.
     */
    public static MatterResult parseMatterResult(String json){
        MatterResult matterResult = new MatterResult();
        MatterContent content = new MatterContent();
        List<MainGNInfo> list = new ArrayList<MainGNInfo>();

        try{
            JSONObject dataJson = new JSONObject(json);
            matterResult.code = dataJson.optString("responseCode");
            matterResult.message = dataJson.optString("showMsg");
            if ("0".equals(matterResult.code)) {
                // getJSONObject and getJSONArray throw when content or backlog is missing; the
                // exception is swallowed and only code and message are returned.
                JSONObject contentJson = dataJson.getJSONObject("content");
                content.auditRejectReason = contentJson.optString("audiRejectReason");
                content.realNameStatus = contentJson.optString("realNamestatus" .trim());
                JSONArray array = contentJson.getJSONArray("backlog");
                for(int i = 0; i < array.length(); i++) {
                    JSONObject subJson = (JSONObject)array.opt(i);
                    MainGNInfo temp = new MainGNInfo();

                    temp.content = subJson.optString("backlogContent");
                    temp.count = subJson.optString("backlogCount");
                    temp.url = subJson.optString("backlogUrl");
                    list.add(temp);
                }
                content.items = list;
                matterResult.content = content;
            }
        } catch (Exception e) {

        }
        return matterResult;
    }

}
